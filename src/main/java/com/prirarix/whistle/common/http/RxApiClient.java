/*
 * Wraps school-service calls as ObservableOnSubscribe sources: each subscribe sends one ApiRequest
 * through HttpRequestQueue and feeds the emitter from its callback. That callback runs on the main
 * thread, so items arrive there whatever scheduler the subscription used.
 */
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

/** The school service calls that go out as RxJava sources. */
public final class RxApiClient {

	/**
	 * Uploads the image at imagePath to the school service and emits the address it is served at;
	 * emits "" when there is no image, fails with the answer's message when the upload does.
	 */
	public static final class UploadImage implements ObservableOnSubscribe<String> {
		final String imagePath;

		public UploadImage(String imagePath, Context context) {
			this.imagePath = imagePath;
		}

		@Override
		public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
			// A null or "" path emits an empty address and completes, so a chain can go on without
			// an image.
			if (TextUtils.isEmpty(imagePath)) {
				emitter.onNext("");
				emitter.onComplete();
				return;
			}
			File file = new File(imagePath);
			HashMap<String, String> params = new HashMap<>();
			params.put("name", file.getName());
			// The whole file is read into memory and sent as one Base64 string with no line
			// breaks. A read failure throws out of subscribe, which RxJava turns into onError.
			params.put("file", Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
			// Sent as POST, so the large file value goes in the body rather than the URL.
			HttpRequestQueue.add(new ApiRequest(400051, "m=upload&a=image", params, new HttpCallback() {
				@Override
				public void onResponse(ApiRequest request) {
					DataObject<String> dataObject = (DataObject<String>) request.response;
					// Network failures also arrive here as a failed answer, so they become onError
					// with the failure message.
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

	/** Creates a group announcement; emits the answer, whose data is the new announcement's id. */
	public static final class CreateAnnounce implements ObservableOnSubscribe<DataObject<String>> {
		/**
		 * Filled once per instance, so every subscription sends the same fields; null values go
		 * out as empty ones.
		 */
		final HashMap<String, String> params = new HashMap<>();

		public CreateAnnounce(String groupId, String title, String content, String image) {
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
					// Failed answers are emitted too, so the subscriber has to check isOk itself.
					emitter.onNext((DataObject<String>) request.response);
					emitter.onComplete();
				}
			}, new TypeToken<DataObject<String>>() {
			}.getType(), HttpRequest.HttpMethod.POST));
		}
	}
}
