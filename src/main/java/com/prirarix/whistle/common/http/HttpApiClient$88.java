/*
 * Lets Gson parse a response into DataObject<SchoolPicBean> by keeping its generic type; holds the
 * given client.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.SchoolPicBean;

public final class HttpApiClient$88 extends TypeToken<DataObject<SchoolPicBean>> {
    final HttpApiClient client;

    public HttpApiClient$88(HttpApiClient client) {
        super();
        this.client = client;
    }
}
