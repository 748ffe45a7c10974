/*
 * Sends ApiRequests straight through HttpRequestQueue and checks how answers are parsed with each
 * request's Type on the main thread. Covered cases are GET and POST, common and plain requests, an
 * unknown action and an unreachable host. A second test drives HttpCallback2 by hand and checks
 * how it updates a WhistleLoadingView and toasts for success, failure and quiet failure.
 */
package com.prirarix.whistle.common.http;

import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.stub.SchoolService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Type;
import java.util.*;

import static com.prirarix.whistle.TestSupport.*;
import static com.prirarix.whistle.common.http.HttpRequest.HttpMethod.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestQueueTest {

	final List<ApiRequest> answered = new ArrayList<>();
	/**
	 * Every answer must arrive on the main looper thread, or the assertion fails inside the
	 * callback.
	 */
	final HttpCallback callback = new HttpCallback() {
		@Override
		public void onResponse(ApiRequest request) {
			assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
			answered.add(request);
		}
	};

	/**
	 * The parameter value holds a space and '&', so an echo of "g 1&2" shows it was encoded and
	 * decoded intact. Remembering the count beforehand picks out this request's answer.
	 */
	DataObject<Map<String, String>> send(String url, HttpRequest.HttpMethod method, boolean common) throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("group_id", "g 1&2");
		Type type = new TypeToken<DataObject<Map<String, String>>>() {}.getType();
		int before = answered.size();
		HttpRequestQueue.add(new ApiRequest(1, url, params, callback, type, method, common));
		idleUntil(() -> answered.size() > before);
		return (DataObject<Map<String, String>>) answered.get(before).response;
	}

	@Test
	public void parsesTheAnswerWithTheRequestsTypeOnTheMainThread() throws Exception {
		SchoolService school = school();
		school.on("test", "echo", (params, service) -> params);
		// A relative "m=..&a=.." URL with common=true gains a device=android parameter. The full
		// URL sent by POST with common=false does not.
		DataObject<Map<String, String>> get = send("m=test&a=echo", GET, true);
		assertEquals("g 1&2", get.getData().get("group_id"));
		assertEquals("android", get.getData().get("device"));
		assertNull(send(school.url("index.php?m=test&a=echo"), POST, false).getData().get("device"));
		assertEquals(404, send("m=test&a=none", GET, true).getStatus());
		// Nothing listens on port 1, so the request fails and the answer is status -1 with the
		// network_request_failed text.
		DataObject<?> unreachable = send("http://127.0.0.1:1/index.php?m=test&a=echo", GET, true);
		assertEquals(-1, unreachable.getStatus());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_request_failed), unreachable.getMsg());
	}

	@Test
	public void httpCallback2HidesTheLoadingViewOnSuccessAndShowsTheErrorOnFailure() {
		WhistleLoadingView loading = new WhistleLoadingView(RuntimeEnvironment.getApplication());
		int[] reloads = {0};
		loading.setListener(new WhistleLoadingView.LoadingListener() {
			@Override
			public void onReloadClick(View view) {
				reloads[0]++;
			}

			@Override
			public void onRefresh() {
			}
		});
		ApiRequest ok = new ApiRequest(1, "m=a&a=b", null, null, null, GET);
		ok.response = new DataObject<>(0, "ok");
		ApiRequest bad = new ApiRequest(1, "m=a&a=b", null, null, null, GET);
		bad.response = new DataObject<>(60082, "应用已停用");
		List<String> seen = new ArrayList<>();
		HttpCallback2 callback = new HttpCallback2(loading) {
			@Override
			public void onSuccess(ApiRequest request) {
				super.onSuccess(request);
				seen.add("success");
			}
		};
		// The view is made visible first, so hiding it on success can be observed.
		loading.setStatus(1);
		callback.onResponse(ok);
		assertEquals(View.GONE, loading.getVisibility());
		// Status 60082 is a failure: onSuccess is skipped, the view stays visible and the server
		// message is toasted.
		callback.onResponse(bad);
		assertEquals(List.of("success"), seen);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals("应用已停用", ShadowToast.getTextOfLatestToast());
		ViewGroup box = (ViewGroup) loading.getChildAt(0);
		// The reload button is the fourth child of the loading view's first child, and the error
		// text is the third.
		View reload = box.getChildAt(3);
		assertEquals(View.VISIBLE, reload.getVisibility());
		reload.performClick();
		assertEquals(1, reloads[0]);

		ShadowToast.reset();
		// The false flag suppresses the toast. customErrorMessage replaces the server message in
		// the loading view.
		HttpCallback2 quiet = new HttpCallback2(loading, false);
		quiet.customErrorMessage = "获取失败";
		quiet.onResponse(bad);
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals("获取失败", ((TextView) box.getChildAt(2)).getText().toString());
	}
}
