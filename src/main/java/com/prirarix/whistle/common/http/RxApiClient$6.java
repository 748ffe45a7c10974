package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/** Creates a group announcement; emits the answer, whose data is the new announcement's id. */
public final class RxApiClient$6 implements ObservableOnSubscribe<DataObject<String>> {
	final HashMap<String, String> params = new HashMap<>();

	public RxApiClient$6(String groupId, String title, String content, String image) {
		params.put("group_id", groupId);
		params.put("title", title);
		params.put("content", content);
		params.put("image", image);
	}

	@Override
	public void subscribe(final ObservableEmitter<DataObject<String>> emitter) {
		HttpRequestQueue.add(new ApiRequest(400050, "m=announce&a=create", params, new HttpCallback() {
			@Override
			public void onResponse(ApiRequest request) {
				emitter.onNext((DataObject<String>) request.response);
				emitter.onComplete();
			}
		}, new TypeToken<DataObject<String>>() {
		}.getType(), HttpRequest.HttpMethod.POST));
	}
}
