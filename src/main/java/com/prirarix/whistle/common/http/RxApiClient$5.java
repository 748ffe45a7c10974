package com.prirarix.whistle.common.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Uploads the image at imagePath to the school service and emits the address it is served at;
 * emits "" when there is no image, fails with the answer's message when the upload does.
 */
public final class RxApiClient$5 implements ObservableOnSubscribe<String> {
	final String imagePath;

	public RxApiClient$5(String imagePath, Context context) {
		this.imagePath = imagePath;
	}

	@Override
	public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
		if (TextUtils.isEmpty(imagePath)) {
			emitter.onNext("");
			emitter.onComplete();
			return;
		}
		File file = new File(imagePath);
		HashMap<String, String> params = new HashMap<>();
		params.put("name", file.getName());
		params.put("file", Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
		HttpRequestQueue.add(new ApiRequest(400051, "m=upload&a=image", params, new HttpCallback() {
			@Override
			public void onResponse(ApiRequest request) {
				DataObject<String> dataObject = (DataObject<String>) request.response;
				if (dataObject.isOk()) {
					emitter.onNext(dataObject.getData());
					emitter.onComplete();
				} else {
					emitter.onError(new Exception(dataObject.getMsg()));
				}
			}
		}, new TypeToken<DataObject<String>>() {
		}.getType(), HttpRequest.HttpMethod.POST));
	}
}
