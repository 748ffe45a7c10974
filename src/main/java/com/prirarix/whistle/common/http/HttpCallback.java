/*
 * The callback type every request hands its answer to, one method only.
 */
package com.prirarix.whistle.common.http;

public abstract class HttpCallback {

	/** Called on the main thread with the answered request. */
	public abstract void onResponse(ApiRequest request);
}
