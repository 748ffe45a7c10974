/*
 * Type token for DataObject<UserLoginResult>, so Gson fills the login result inside the envelope;
 * keeps the given client.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.UserLoginResult;

public final class HttpApiClient$52 extends TypeToken<DataObject<UserLoginResult>> {
    final HttpApiClient client;

    public HttpApiClient$52(HttpApiClient client) {
        super();
        this.client = client;
    }
}
