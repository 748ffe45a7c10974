/*
 * Runs each ApiRequest on a shared thread pool. The worker builds the form query, sends it,
 * decodes the body with Gson into request.type, and posts the callback to the application's
 * main-thread handler. Any failure along the way (network, HTTP status or JSON) becomes a
 * DataObject carrying the app's failure string, so the callback always fires with response set.
 * add and execute do the same thing.
 */
package com.prirarix.whistle.common.http;

import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests off the main thread and calls back on it. Relative "m=…&a=…" paths go to the
 * school service, whose address is the system property "whistle.school.address" or else the
 * manifest meta-data SCHOOL_SERVICE_ADDRESS; absolute URLs go as given.
 */
public class HttpRequestQueue {

	/**
	 * A cached pool starts a new thread when all threads are busy, so requests never queue behind
	 * each other.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static final Gson gson = new Gson();

	public static void add(ApiRequest request) {
		execute(request);
	}

	public static void execute(final ApiRequest request) {
		final WhistleApplication app = WhistleApplication.getInstance();
		// Resolved on the calling thread, so a missing address throws to the caller and nothing is
		// queued. For example, "m=upload&a=image" becomes the address followed by
		// "?m=upload&a=image".
		final String url = request.url.contains("://") ? request.url : schoolAddress() + "?" + request.url;
		// Fetched up front, so the worker's catch block only has to build the fallback answer.
		final String failure = app.getString(R.string.network_request_failed);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					request.response = gson.fromJson(load(url, request), request.type);
					// Gson returns null for an empty body; throwing sends that case through the
					// same fallback as every other failure.
					if (request.response == null) {
						throw new IllegalStateException("empty answer");
					}
				} catch (Exception e) {
					Log.w("HttpRequestQueue", url, e);
					// Whatever was decoded is replaced by a failure answer carrying the localized
					// message.
					request.response = new DataObject<Object>(-1, failure);
				}
				// The callback runs on the main thread after response is set. A request without a
				// callback is still sent, but its answer is dropped.
				app.getHandler().post(new Runnable() {
					@Override
					public void run() {
						if (request.callback != null) {
							request.callback.onResponse(request);
						}
					}
				});
			}
		});
	}

	static String schoolAddress() {
		String address = System.getProperty("whistle.school.address");
		if (address != null) {
			return address;
		}
		WhistleApplication app = WhistleApplication.getInstance();
		try {
			// The meta-data is read on every call, not cached; getString gives null when only this
			// key is missing.
			return app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("SCHOOL_SERVICE_ADDRESS");
		} catch (PackageManager.NameNotFoundException e) {
			// Wrapped as unchecked so execute need not declare it.
			throw new IllegalStateException(e);
		}
	}

	private static String load(String url, ApiRequest request) throws Exception {
		// A copy, so the common params never change the request's own map.
		Map<String, String> params = new HashMap<>();
		if (request.params != null) {
			params.putAll(request.params);
		}
		if (request.withCommonParams) {
			// Put after the request's params, so device, os_version and model overwrite any keys
			// of the same name.
			StatisticClient.putCommonParams(params);
		}
		StringBuilder query = new StringBuilder();
		// Iterates in HashMap order, so the order of pairs in the query is not fixed. Keys and
		// values are UTF-8 form-encoded, e.g. "a b" becomes "a+b", and a null value is sent as
		// "key=".
		for (Map.Entry<String, String> entry : params.entrySet()) {
			query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
					.append('=').append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		boolean post = request.method == HttpRequest.HttpMethod.POST;
		// GET appends the query with '&' when the URL already holds a '?', as every relative
		// school-service URL does; POST, or an empty query, leaves the URL as given.
		HttpURLConnection connection = (HttpURLConnection) new URL(post || query.length() == 0 ? url
				: url + (url.contains("?") ? "&" : "?") + query).openConnection();
		if (post) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The body is written and its stream closed before the status is asked for.
			try (OutputStream out = connection.getOutputStream()) {
				out.write(query.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		// Any status from 400 up is treated as failure before the body is read.
		if (connection.getResponseCode() >= 400) {
			throw new IllegalStateException("HTTP " + connection.getResponseCode());
		}
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Collects every byte before decoding, so UTF-8 characters split across two reads stay
			// whole.
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			return body.toString("UTF-8");
		}
	}
}
