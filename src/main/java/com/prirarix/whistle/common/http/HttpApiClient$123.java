/*
 * Gson type token for a DataObject whose data is parsed into a QRCodeBean; holds the given client.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.module.my_card.QRCodeBean;

public final class HttpApiClient$123 extends TypeToken<DataObject<QRCodeBean>> {
    final HttpApiClient client;

    public HttpApiClient$123(HttpApiClient client) {
        super();
        this.client = client;
    }
}
