/*
 * Gson type token for DataObject<GetMessageInfoResult>, the envelope of notice lists; stores the
 * client passed in.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GetMessageInfoResult;

public final class HttpApiClient$44 extends TypeToken<DataObject<GetMessageInfoResult>> {
    final HttpApiClient client;

    public HttpApiClient$44(HttpApiClient client) {
        super();
        this.client = client;
    }
}
