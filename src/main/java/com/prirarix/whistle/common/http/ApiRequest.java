/*
 * Bundles what is needed to send one call and read its answer; every field except response is
 * final and set in the constructor. The shorter constructor sends the common parameters by
 * default.
 */
package com.prirarix.whistle.common.http;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * One call of the school service: where it goes, what it sends, the type its JSON is parsed to,
 * and, once answered, the parsed {@link DataObject} in {@link #response}.
 */
public class ApiRequest {

	public final String url;
	public final Map<String, String> params;
	public final HttpCallback callback;
	/**
	 * A Type rather than a Class, so generic targets such as a DataObject of a list can be
	 * described.
	 */
	public final Type type;
	public final HttpRequest.HttpMethod method;
	/** Whether StatisticClient's common parameters go along. */
	public final boolean withCommonParams;
	/**
	 * The only mutable field, null when the request is built; whoever handles the answer fills it.
	 */
	public Object response;

	public ApiRequest(int requestCode, String url, Map<String, String> params, HttpCallback callback, Type type,
			HttpRequest.HttpMethod method) {
		// Delegates with withCommonParams set to true.
		this(requestCode, url, params, callback, type, method, true);
	}

	public ApiRequest(int requestCode, String url, Map<String, String> params, HttpCallback callback, Type type,
			HttpRequest.HttpMethod method, boolean withCommonParams) {
		this.url = url;
		this.params = params;
		this.callback = callback;
		this.type = type;
		this.method = method;
		this.withCommonParams = withCommonParams;
	}
}
