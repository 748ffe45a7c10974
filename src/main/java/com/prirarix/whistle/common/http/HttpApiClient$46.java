/*
 * Decorates a callback for organisation tree requests and forwards the request to it whether or
 * not it succeeded. Only an ok DataObject is changed: its OrgTreeBean receives the limit, search
 * string and offset. The limit is always 100, regardless of what was asked, while the search
 * string and offset come from the constructor.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.entity.OrgTreeBean;

// 成功时把分页与搜索条件写回结果
public final class HttpApiClient$46 extends HttpCallback {
    final HttpApiClient client;
    final int limit;
    final String searchStr;
    final int offset;
    final HttpCallback callback;

    public HttpApiClient$46(HttpApiClient client, String searchStr, int offset, HttpCallback callback) {
        super();
        this.client = client;
        limit = 100;
        this.searchStr = searchStr;
        this.offset = offset;
        this.callback = callback;
    }

    @Override
    public final void onResponse(ApiRequest request) {
        DataObject data = (DataObject) request.response;
        if(data.isOk()) {
            OrgTreeBean bean = (OrgTreeBean) data.getData();
            bean.setLimit(limit);
            bean.setSearchStr(searchStr);
            bean.setOffset(offset);
        }

        callback.onResponse(request);
    }
}
