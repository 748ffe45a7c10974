/*
 * Runtime type token for DataObject<UnReceiptOptInfoList>, so Gson builds both the envelope and
 * its payload; keeps the given client.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.UnReceiptOptInfoList;

public final class HttpApiClient$103 extends TypeToken<DataObject<UnReceiptOptInfoList>> {
    final HttpApiClient client;

    public HttpApiClient$103(HttpApiClient client) {
        super();
        this.client = client;
    }
}
