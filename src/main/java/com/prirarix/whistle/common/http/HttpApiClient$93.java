/*
 * Keeps DataObject<SendGiftList> readable at runtime for Gson parsing; stores the client passed
 * in.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.SendGiftList;

public final class HttpApiClient$93 extends TypeToken<DataObject<SendGiftList>> {
    final HttpApiClient client;

    public HttpApiClient$93(HttpApiClient client) {
        super();
        this.client = client;
    }
}
