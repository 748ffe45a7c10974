/*
 * Decorates a callback so that an ok DataObject first makes the application's group manager
 * refresh its group list. The caller is then notified, while failures are forwarded without a
 * refresh.
 */
package com.prirarix.whistle.common.http;

// 成功后刷新自定义分组
public final class HttpApiClient$71 extends HttpCallback {
    final HttpApiClient client;
    final HttpCallback callback;

    public HttpApiClient$71(HttpApiClient client, HttpCallback callback) {
        super();
        this.client = client;
        this.callback = callback;
    }

    @Override
    public final void onResponse(ApiRequest request) {
        DataObject data = (DataObject) request.response;
        if(data.isOk()) {
            client.application.groupManager.refreshGroupList();
        }

        callback.onResponse(request);
    }
}
