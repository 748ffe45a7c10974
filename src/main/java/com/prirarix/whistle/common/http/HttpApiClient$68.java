/*
 * Type token for DataObject<CheckStudentNumberBean>, giving Gson the data class to build; keeps
 * the given client.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.CheckStudentNumberBean;

public final class HttpApiClient$68 extends TypeToken<DataObject<CheckStudentNumberBean>> {
    final HttpApiClient client;

    public HttpApiClient$68(HttpApiClient client) {
        super();
        this.client = client;
    }
}
