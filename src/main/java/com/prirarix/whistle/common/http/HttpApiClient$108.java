/*
 * Type token for DataObject<String>, whose data field Gson parses as a plain string; stores the
 * client.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class HttpApiClient$108 extends TypeToken<DataObject<String>> {
    final HttpApiClient client;

    public HttpApiClient$108(HttpApiClient client) {
        super();
        this.client = client;
    }
}
