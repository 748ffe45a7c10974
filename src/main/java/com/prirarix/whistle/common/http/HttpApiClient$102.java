/*
 * Subclassing TypeToken keeps the generic argument DataObject<MsgReadState> readable at runtime
 * despite erasure; stores the given client.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.MsgReadState;

public final class HttpApiClient$102 extends TypeToken<DataObject<MsgReadState>> {
    final HttpApiClient client;

    public HttpApiClient$102(HttpApiClient client) {
        super();
        this.client = client;
    }
}
