/*
 * Its getType() yields DataObject<MsgReadState> for Gson deserialization; the client field keeps
 * the constructor argument.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.MsgReadState;

public final class HttpApiClient$101 extends TypeToken<DataObject<MsgReadState>> {
    final HttpApiClient client;

    public HttpApiClient$101(HttpApiClient client) {
        super();
        this.client = client;
    }
}
