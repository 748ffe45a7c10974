/*
 * Wraps a caller's callback for notice queries. When the DataObject is ok, every NoticeBean in the
 * result has send_time scaled from seconds to milliseconds, e.g. 1,500 becomes 1,500,000, and
 * recv_time set to the device clock. Create times are left as received. The wrapped callback then
 * receives the request in both outcomes and must not be null.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.entity.GetMessageInfoResult;
import com.prirarix.whistle.common.entity.NoticeBean;

public final class HttpApiClient$43 extends HttpCallback {
    final HttpApiClient client;
    final HttpCallback callback;

    public HttpApiClient$43(HttpApiClient client, HttpCallback callback) {
        super();
        this.client = client;
        this.callback = callback;
    }

    @Override
    public final void onResponse(ApiRequest request) {
        DataObject data = (DataObject) request.response;
        if(data.isOk()) {
            GetMessageInfoResult mesInfoItemList = (GetMessageInfoResult) data.getData();
            for (NoticeBean item : mesInfoItemList.getMsg_info()) {
                item.setSend_time(item.getSend_time() * 1000L);
                item.setRecv_time(System.currentTimeMillis());
            }
        }

        callback.onResponse(request);
    }
}
