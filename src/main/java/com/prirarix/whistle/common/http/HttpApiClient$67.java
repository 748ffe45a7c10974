/*
 * Keeps DataObject<GetCarouselGalleryResultBean> readable at runtime, so Gson builds the gallery
 * result bean; stores the given client.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GetCarouselGalleryResultBean;

public final class HttpApiClient$67 extends TypeToken<DataObject<GetCarouselGalleryResultBean>> {
    final HttpApiClient client;

    public HttpApiClient$67(HttpApiClient client) {
        super();
        this.client = client;
    }
}
