/*
 * Package-private type token for DataObject<Object>, so data stays untyped; stores the given
 * client.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

final class HttpApiClient$28 extends TypeToken<DataObject<Object>> {
    final HttpApiClient client;

    HttpApiClient$28(HttpApiClient client) {
        super();
        this.client = client;
    }
}
