/*
 * Runtime type token for DataObject<ReceiptOptInfoList>, so Gson can fill the envelope's typed
 * data; stores the given client.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.ReceiptOptInfoList;

public final class HttpApiClient$105 extends TypeToken<DataObject<ReceiptOptInfoList>> {
    final HttpApiClient client;

    public HttpApiClient$105(HttpApiClient client) {
        super();
        this.client = client;
    }
}
