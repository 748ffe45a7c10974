/*
 * Lets Gson parse a response into DataObject<MySendNoticeList> by keeping the generic type at
 * runtime; holds the given client.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.MySendNoticeList;

public final class HttpApiClient$109 extends TypeToken<DataObject<MySendNoticeList>> {
    final HttpApiClient client;

    public HttpApiClient$109(HttpApiClient client) {
        super();
        this.client = client;
    }
}
