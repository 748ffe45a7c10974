/*
 * Hosts a WebView as the whole content of a title-bar activity and wires its clients. URLs that
 * UrlHelper counts as external leave the view, and page titles go to the title bar. File inputs
 * open FileChooser, long-pressed images open a QR popup, and downloads open a confirmation popup
 * backed by a DownloadHelper. Pages reach the activity through JsInterface, whose methods pass
 * their work to the UI thread.
 */
package com.prirarix.whistle.module.browser.view;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.module.browser.sdk.ConnectWifiCommand;
import com.prirarix.whistle.module.browser.utils.FileChooser;
import com.prirarix.whistle.module.browser.utils.UrlHelper;

import java.util.HashMap;

/**
 * 应用内浏览器: opens the URL of extra "url". The page title is the screen's title, back steps
 * through the history, and the page reaches the app through the "whistle" JavaScript interface.
 */
public class InnerBrowser extends IphoneTitleBarActivity {

	public static final String EXTRA_URL = "url";
	static final String TAG = InnerBrowser.class.getSimpleName();

	protected WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		setContentView(mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// The interface is registered before loadUrl, so the first page already sees
		// window.whistle.
		mWebView.addJavascriptInterface(new JsInterface(), "whistle");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (UrlHelper.isExternalUrl(url)) {
					UrlHelper.openUrl(InnerBrowser.this, url);
					// True stops the WebView from loading the URL itself; false lets it navigate
					// in place.
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				checkShowBackView();
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				setIphoneTitle(title);
			}

			@Override
			public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback,
					FileChooserParams params) {
				// a single choice comes back as one Uri, which the page takes as an array of one
				boolean single = params.getMode() != FileChooserParams.MODE_OPEN_MULTIPLE;
				// On the multiple path the page's callback goes straight to FileChooser. On the
				// single path one Uri is wrapped in an array of one, and null is passed on as
				// null.
				FileChooser.showFileChooser(InnerBrowser.this, !single ? filePathCallback : value ->
						filePathCallback.onReceiveValue(value == null ? null : new Uri[] {(Uri) value}), single);
				// True tells the WebView that filePathCallback will be answered.
				return true;
			}
		});
		mWebView.setOnLongClickListener(v -> {
			WebView.HitTestResult result = mWebView.getHitTestResult();
			// Only image hits open the popup, and for these types getExtra gives the image source.
			if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE
					|| result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
				new QrImagePopup(this, result.getExtra()).show();
				return true;
			}
			// False leaves the long press to the WebView's own handling.
			return false;
		});
		mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
				showDownloadPopup(url, userAgent, contentDisposition, mimetype));
		mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	/**
	 * Colours the title bar, "#rrggbb" as a page gives it.
	 */
	public void setTitleTheme(String color) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		titleBar.setBackgroundColor(Color.parseColor(color));
	}

	/**
	 * Runs whenever a page has loaded, so a subclass can show or hide its back view as the history
	 * changes.
	 */
	protected void checkShowBackView() {
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	void showDownloadPopup(String url, String userAgent, String contentDisposition, String mimetype) {
		DownloadHelper helper = new DownloadHelper();
		// Each popup replaces the previous helper in the static DownloadHelper.instance.
		DownloadHelper.instance = helper;
		helper.activity = this;
		helper.info = new DownloadHelper.DownloadInfo();
		helper.info.url = url;
		// The raw Content-Disposition value is stored as fileName; the shown name is worked out
		// separately below with URLUtil.guessFileName.
		helper.info.fileName = contentDisposition;
		helper.info.contentType = mimetype;
		helper.info.headers = new HashMap<>();
		helper.info.headers.put("User-Agent", userAgent);
		// The WebView's cookies for this URL go with the download, so it carries the page's
		// session.
		String cookie = CookieManager.getInstance().getCookie(url);
		if (cookie != null) {
			helper.info.headers.put("Cookie", cookie);
		}
		helper.callback = id -> LogUtils.i(TAG, "download enqueued --> " + id);
		View view = LayoutInflater.from(this).inflate(R.layout.popup_download, null);
		((TextView) view.findViewById(R.id.tv_download_file_name))
				.setText(URLUtil.guessFileName(url, contentDisposition, mimetype));
		view.findViewById(R.id.btn_download).setOnClickListener(new DownloadClickListener(helper));
		view.findViewById(R.id.btn_download_cancel).setOnClickListener(helper.dismissListener);
		helper.anchorView = mWebView;
		// -1, -1 is MATCH_PARENT both ways, and focusable true lets the popup take touches and
		// back presses until it is dismissed.
		helper.popupWindow = new PopupWindow(view, -1, -1, true);
		helper.popupWindow.showAtLocation(helper.anchorView, Gravity.BOTTOM, 0, 0);
	}

	/** What a page may call as window.whistle. */
	final class JsInterface {

		@JavascriptInterface
		public void setTitleTheme(final String color) {
			// JavaScript interface methods are called on a WebView background thread, so view
			// changes are posted to the UI thread.
			runOnUiThread(() -> InnerBrowser.this.setTitleTheme(color));
		}

		/** Connects to a Wi-Fi network; the page's function named by callback gets true or false. */
		@JavascriptInterface
		public void connectWifi(String ssid, String user, String password, String security, final String callback) {
			// ConnectWifiCommand delivers the result on the main thread, where evaluateJavascript
			// must run. With callback "onWifi" and a success, the page runs onWifi(true).
			new ConnectWifiCommand(InnerBrowser.this, ssid, user, password, security).execute(
					result -> mWebView.evaluateJavascript(callback + "(" + result + ")", null));
		}
	}
}
