/*
 * Type token for DataObject<AnnounceReadDetails>, giving Gson the concrete data class for the
 * envelope; keeps the given client.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.AnnounceReadDetails;

public final class HttpApiClient$35 extends TypeToken<DataObject<AnnounceReadDetails>> {
    final HttpApiClient client;

    public HttpApiClient$35(HttpApiClient client) {
        super();
        this.client = client;
    }
}
