/*
 * Type token for DataObject<RecvGiftDetail>, letting Gson build the detail bean inside the
 * envelope; holds the client.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.RecvGiftDetail;

public final class HttpApiClient$95 extends TypeToken<DataObject<RecvGiftDetail>> {
    final HttpApiClient client;

    public HttpApiClient$95(HttpApiClient client) {
        super();
        this.client = client;
    }
}
