/*
 * Decides success or failure from the decoded answer's own ok flag and routes to overridable
 * handlers that update an optional loading view and toast. Both behaviours live in onSuccess and
 * onFailure, so a subclass that overrides either should call super to keep them.
 */
package com.prirarix.whistle.common.http;

import android.text.TextUtils;

import com.prirarix.baselib.widget.ToastHelper;
import com.prirarix.baselib.widget.WhistleLoadingView;

/**
 * Splits answers into success and failure. Success hides the loading view; failure shows the
 * error (customErrorMessage when set) with the reload button, and as a toast unless told not to.
 */
public class HttpCallback2 extends HttpCallback {

	protected WhistleLoadingView loadingView;
	/**
	 * True by default; only the three-argument constructor can turn the toast off.
	 */
	private boolean toastError = true;
	public String customErrorMessage;

	public HttpCallback2() {
	}

	public HttpCallback2(WhistleLoadingView loadingView) {
		this.loadingView = loadingView;
	}

	public HttpCallback2(WhistleLoadingView loadingView, boolean toastError) {
		this.loadingView = loadingView;
		this.toastError = toastError;
	}

	@Override
	public void onResponse(ApiRequest request) {
		// The answer must decode into a DataObject, or this cast throws a ClassCastException.
		// Network failures also arrive as a DataObject, so they take the failure path.
		if (((DataObject) request.response).isOk()) {
			onSuccess(request);
		} else {
			onFailure(request);
		}
	}

	public void onSuccess(ApiRequest request) {
		if (loadingView != null) {
			loadingView.setStatus(0);
		}
	}

	public void onFailure(ApiRequest request) {
		// TextUtils.isEmpty treats null and "" alike, so a customErrorMessage of "" falls back to
		// the answer's own message.
		String message = TextUtils.isEmpty(customErrorMessage) ? ((DataObject) request.response).getMsg() : customErrorMessage;
		if (loadingView != null) {
			loadingView.showError(message);
		}
		if (toastError) {
			ToastHelper.show(message);
		}
	}
}
