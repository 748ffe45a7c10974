/*
 * Shows one group announcement fetched by id. onCreate sets the layout and title, puts the loading
 * view in state 1, then queues a GET ApiRequest whose HttpCallback2 is given actLoadingView. On
 * success, the GroupAnnounceBean inside the DataObject fills the title, time and content views,
 * and also the image view when the announcement has an image.
 */
package com.prirarix.whistle.module.chat.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.GroupAnnounceBean;
import com.prirarix.whistle.common.http.ApiRequest;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpApiClient;
import com.prirarix.whistle.common.http.HttpCallback2;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpRequestQueue;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

import java.util.HashMap;

/**
 * 群公告详情: the announcement with extra "announceId", loaded from the school service.
 */
public class AnnounceDetailActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announce_detail);
		setIphoneTitle(R.string.core_group_announce);
		setLoadingViewState(1);
		HashMap<String, String> params = new HashMap<>();
		// The id comes from the "announceId" extra. If the extra is absent, null is sent as the
		// id.
		params.put("id", getIntent().getStringExtra("announceId"));
		// The response type comes from HttpApiClient.AnnounceType. The cast to
		// DataObject<GroupAnnounceBean> in onSuccess depends on this type.
		HttpRequestQueue.add(new ApiRequest(400052, "m=announce&a=detail", params, new HttpCallback2(actLoadingView) {
			@Override
			public void onSuccess(ApiRequest request) {
				// The base callback handling runs first, and the views are filled after it.
				super.onSuccess(request);
				GroupAnnounceBean announce = ((DataObject<GroupAnnounceBean>) request.response).getData();
				((TextView) findViewById(R.id.tv_title)).setText(announce.getTitle());
				((TextView) findViewById(R.id.tv_time)).setText(announce.getCreate_time());
				((TextView) findViewById(R.id.tv_content)).setText(announce.getContent());
				// The image is loaded only when a URL is present. Otherwise the image view keeps
				// its layout default.
				if (!TextUtils.isEmpty(announce.getImage())) {
					ImageLoaderUtils.displayImage((ImageView) findViewById(R.id.iv_image), announce.getImage());
				}
			}
		}, new HttpApiClient.AnnounceType(HttpApiClient.getInstance()).getType(), HttpRequest.HttpMethod.GET));
	}
}
