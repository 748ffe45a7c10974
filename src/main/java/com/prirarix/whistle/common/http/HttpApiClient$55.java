/*
 * Runtime type token for a DataObject carrying GetAllSchoolAppResultBean data; keeps the
 * HttpApiClient supplied by the caller.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;

public final class HttpApiClient$55 extends TypeToken<DataObject<GetAllSchoolAppResultBean>> {
    final HttpApiClient client;

    public HttpApiClient$55(HttpApiClient client) {
        super();
        this.client = client;
    }
}
