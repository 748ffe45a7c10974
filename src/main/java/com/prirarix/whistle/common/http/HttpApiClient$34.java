/*
 * Lets Gson parse a response into DataObject<GroupAnnounceBean> by keeping the generic type at
 * runtime; stores the client.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GroupAnnounceBean;

public final class HttpApiClient$34 extends TypeToken<DataObject<GroupAnnounceBean>> {
    final HttpApiClient client;

    public HttpApiClient$34(HttpApiClient client) {
        super();
        this.client = client;
    }
}
