/*
 * Keeps DataObject<OrgTreeBean> readable at runtime so Gson can fill the bean inside the envelope;
 * stores the client.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.OrgTreeBean;

public final class HttpApiClient$116 extends TypeToken<DataObject<OrgTreeBean>> {
    final HttpApiClient client;

    public HttpApiClient$116(HttpApiClient client) {
        super();
        this.client = client;
    }
}
