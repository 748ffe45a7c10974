package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GroupAnnounceBean;

import java.util.List;

public final class HttpApiClient$29 extends TypeToken<DataObject<List<GroupAnnounceBean>>> {
    final HttpApiClient client;

    public HttpApiClient$29(HttpApiClient client) {
        super();
        this.client = client;
    }
}
