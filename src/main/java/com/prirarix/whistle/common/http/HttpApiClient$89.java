/*
 * Type token for DataObject<GiftList>, so Gson can fill the gift list bean; keeps the client.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GiftList;

public final class HttpApiClient$89 extends TypeToken<DataObject<GiftList>> {
    final HttpApiClient client;

    public HttpApiClient$89(HttpApiClient client) {
        super();
        this.client = client;
    }
}
