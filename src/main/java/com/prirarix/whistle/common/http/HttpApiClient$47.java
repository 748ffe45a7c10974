/*
 * Keeps DataObject<OrgTreeBean> available as a runtime Type so Gson fills the tree bean; holds the
 * given client.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.OrgTreeBean;

public final class HttpApiClient$47 extends TypeToken<DataObject<OrgTreeBean>> {
    final HttpApiClient client;

    public HttpApiClient$47(HttpApiClient client) {
        super();
        this.client = client;
    }
}
