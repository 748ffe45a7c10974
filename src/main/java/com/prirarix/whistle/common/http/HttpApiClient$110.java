/*
 * Type token for DataObject<Boolean>, so the envelope's data comes back as a Boolean; keeps the
 * client.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

public final class HttpApiClient$110 extends TypeToken<DataObject<Boolean>> {
    final HttpApiClient client;

    public HttpApiClient$110(HttpApiClient client) {
        super();
        this.client = client;
    }
}
