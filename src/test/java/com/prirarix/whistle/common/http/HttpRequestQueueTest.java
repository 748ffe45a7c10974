package com.prirarix.whistle.common.http;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.stub.SchoolService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.prirarix.whistle.TestSupport.idleUntil;
import static com.prirarix.whistle.TestSupport.school;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestQueueTest {

	final List<ApiRequest> answered = new ArrayList<>();
	final HttpCallback callback = new HttpCallback() {
		@Override
		public void onResponse(ApiRequest request) {
			assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
			answered.add(request);
		}
	};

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
		DataObject<Map<String, String>> get = send("m=test&a=echo", HttpRequest.HttpMethod.GET, true);
		assertTrue(get.isOk());
		assertEquals("g 1&2", get.getData().get("group_id"));
		assertEquals("android", get.getData().get("device"));
		DataObject<Map<String, String>> post = send(school.url("index.php?m=test&a=echo"), HttpRequest.HttpMethod.POST, false);
		assertEquals("g 1&2", post.getData().get("group_id"));
		assertNull(post.getData().get("device"));

		DataObject<?> unknown = send("m=test&a=none", HttpRequest.HttpMethod.GET, true);
		assertEquals(404, unknown.getStatus());
		assertFalse(unknown.isOk());
		DataObject<?> unreachable = send("http://127.0.0.1:1/index.php?m=test&a=echo", HttpRequest.HttpMethod.GET, true);
		assertEquals(-1, unreachable.getStatus());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_request_failed), unreachable.getMsg());
	}

	@Test
	public void httpCallback2HidesTheLoadingViewOnSuccessAndShowsTheErrorOnFailure() {
		WhistleLoadingView loading = new WhistleLoadingView(RuntimeEnvironment.getApplication());
		final int[] reloads = {0};
		loading.setListener(new WhistleLoadingView.LoadingListener() {
			@Override
			public void onReloadClick(View view) {
				reloads[0]++;
			}

			@Override
			public void onRefresh() {
			}
		});
		ApiRequest ok = new ApiRequest(1, "m=a&a=b", null, null, null, HttpRequest.HttpMethod.GET);
		ok.response = new DataObject<>(0, "ok");
		ApiRequest bad = new ApiRequest(1, "m=a&a=b", null, null, null, HttpRequest.HttpMethod.GET);
		bad.response = new DataObject<>(60082, "应用已停用");
		final List<String> seen = new ArrayList<>();
		HttpCallback2 callback = new HttpCallback2(loading) {
			@Override
			public void onSuccess(ApiRequest request) {
				super.onSuccess(request);
				seen.add("success");
			}
		};
		loading.setStatus(1);
		callback.onResponse(ok);
		assertEquals(View.GONE, loading.getVisibility());
		callback.onResponse(bad);
		assertEquals(List.of("success"), seen);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals("应用已停用", ShadowToast.getTextOfLatestToast());
		ViewGroup box = (ViewGroup) loading.getChildAt(0);
		Button reload = (Button) box.getChildAt(3);
		assertEquals(View.VISIBLE, reload.getVisibility());
		reload.performClick();
		assertEquals(1, reloads[0]);

		ShadowToast.reset();
		HttpCallback2 quiet = new HttpCallback2(loading, false);
		quiet.customErrorMessage = "获取失败";
		quiet.onResponse(bad);
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals("获取失败", ((TextView) box.getChildAt(2)).getText().toString());
	}
}
