/*
 * Runtime type token for DataObject<ReceiveGiftList>, giving Gson the concrete data class; keeps
 * the given client.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.ReceiveGiftList;

public final class HttpApiClient$92 extends TypeToken<DataObject<ReceiveGiftList>> {
    final HttpApiClient client;

    public HttpApiClient$92(HttpApiClient client) {
        super();
        this.client = client;
    }
}
