package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GetSchoolListResultBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

// 拿到云端服务地址后，再向该地址查询学校列表
public final class HttpApiClient$79 extends HttpCallback {
    final HttpApiClient client;
    final HttpCallback callback;

    public HttpApiClient$79(HttpApiClient client, HttpCallback callback) {
        super();
        this.client = client;
        this.callback = callback;
    }

    @Override
    public final void onResponse(ApiRequest request) {
        DataObject data = (DataObject) request.response;
        if(data.isOk()) {
            String domain = ((String) data.getData()).trim();
            if(!domain.contains("://")) {
                domain = "https://" + domain;
            }

            HashMap params = new HashMap();
            params.put("device", "android");
            params.put("version", WhistleUtils.getVersionName(client.application));
            Type type = (new TypeToken<DataObject<GetSchoolListResultBean>>() {
            }).getType();
            ApiRequest schoolListRequest = new ApiRequest(100014, domain + client.application.urlConfig.getSchoolApiPath() + "&a=getSchoolList", params, callback, type, HttpRequest.HttpMethod.GET, true);
            HttpRequestQueue.execute(schoolListRequest);
        } else {
            callback.onResponse(request);
        }

    }
}
