package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class HttpApiClient$38 extends TypeToken<DataObject> {
    final HttpApiClient client;

    public HttpApiClient$38(HttpApiClient client) {
        super();
        this.client = client;
    }
}
