package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.module.chat.model.RobotQBean;

import java.util.List;

public final class HttpApiClient$39 extends TypeToken<DataObject<List<RobotQBean>>> {
    final HttpApiClient client;

    public HttpApiClient$39(HttpApiClient client) {
        super();
        this.client = client;
    }
}
