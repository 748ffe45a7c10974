/*
 * Runtime Type of DataObject<Object> so Gson can parse the envelope generically; holds the client.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class HttpApiClient$61 extends TypeToken<DataObject<Object>> {
    final HttpApiClient client;

    public HttpApiClient$61(HttpApiClient client) {
        super();
        this.client = client;
    }
}
