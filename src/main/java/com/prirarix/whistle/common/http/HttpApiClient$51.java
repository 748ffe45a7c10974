/*
 * On an ok response, takes the UserLoginResult's my_info and passes it to
 * WhistleUtils.updateMyInfo. The wrapped callback may be null. When it is set, it receives the
 * request after the update, or at once on failure, so a null callback still performs the update.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.entity.UserLoginResult;
import com.prirarix.whistle.common.utils.WhistleUtils;

public final class HttpApiClient$51 extends HttpCallback {
    final HttpApiClient client;
    final HttpCallback callback;

    public HttpApiClient$51(HttpApiClient client, HttpCallback callback) {
        super();
        this.client = client;
        this.callback = callback;
    }

    @Override
    public final void onResponse(ApiRequest request) {
        DataObject data = (DataObject) request.response;
        if(data.isOk()) {
            UserLoginResult result = (UserLoginResult) data.getData();
            WhistleUtils.updateMyInfo(result.getMy_info());
        }

        if(callback != null) {
            callback.onResponse(request);
        }

    }
}
