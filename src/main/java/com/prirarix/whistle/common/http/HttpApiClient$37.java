package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class HttpApiClient$37 extends TypeToken<DataObject> {
    final HttpApiClient client;

    public HttpApiClient$37(HttpApiClient client) {
        super();
        this.client = client;
    }
}
