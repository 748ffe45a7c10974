package com.prirarix.whistle.module.browser.view;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirarix.baselib.widget.IphoneTitleBar;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.notice.view.AttachmentSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;

import static com.prirarix.whistle.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InnerBrowserTest {

	static final String PAGE = "http://127.0.0.1:1/page.html";

	/** Opens the browser as the app does, through WhistleUtils.openUrl. */
	static <T extends InnerBrowser> T open(Class<T> type, String url) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		WhistleUtils.openUrl(from, url);
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent.setClass(from, type)).setup().get();
	}

	static View find(View view, java.util.function.Predicate<View> test) {
		if (test.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static View text(View root, String text) {
		return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void pageTitleThemeHistoryAndExternalLinks() {
		InnerBrowser browser = open(InnerBrowser.class, PAGE);
		ShadowWebView web = shadowOf(browser.mWebView);
		assertEquals(PAGE, web.getLastLoadedUrl());
		web.getWebChromeClient().onReceivedTitle(browser.mWebView, "School news");
		View root = browser.getWindow().getDecorView();
		assertNotNull(text(root, "School news"));
		((InnerBrowser.JsInterface) web.getJavascriptInterface("whistle")).setTitleTheme("#ff0000");
		View titleBar = find(root, v -> v instanceof IphoneTitleBar);
		assertEquals(Color.RED, ((ColorDrawable) titleBar.getBackground()).getColor());

		web.pushEntryToHistory(PAGE);
		web.pushEntryToHistory(PAGE + "?next");
		browser.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(browser.isFinishing());
		browser.onBackPressed();
		assertTrue(browser.isFinishing());

		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(browser.mWebView, "weixin://dl/scan"));
		Intent external = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals("weixin://dl/scan", external.getDataString());
	}

	@Test
	public void fileInputChooserResults() throws Exception {
		InnerBrowser browser = open(InnerBrowser.class, PAGE);
		WebChromeClient chrome = shadowOf(browser.mWebView).getWebChromeClient();
		Object[] got = new Object[2];
		ValueCallback<Uri[]> callback = value -> got[0] = value;
		File a = new File(browser.getCacheDir(), "a.png"), b = new File(browser.getCacheDir(), "b.png");
		new FileOutputStream(a).close();
		new FileOutputStream(b).close();
		Uri uriA = WhistleUtils.getFileUri(browser, a.getPath()), uriB = WhistleUtils.getFileUri(browser, b.getPath());

		// one photo for a single input
		chrome.onShowFileChooser(browser.mWebView, callback, params(WebChromeClient.FileChooserParams.MODE_OPEN));
		text(popup().getContentView(), "选择照片上传").performClick();
		Intent pick = shadowOf(browser).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(browser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(a)));
		assertArrayEquals(new Uri[] {uriA}, (Uri[]) got[0]);

		// several photos for a multiple input
		chrome.onShowFileChooser(browser.mWebView, callback, params(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE));
		text(popup().getContentView(), "选择照片上传").performClick();
		pick = shadowOf(browser).getNextStartedActivityForResult().intent;
		assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
		ClipData clip = ClipData.newRawUri("", Uri.fromFile(a));
		clip.addItem(new ClipData.Item(Uri.fromFile(b)));
		Intent several = new Intent();
		several.setClipData(clip);
		shadowOf(browser).receiveResult(pick, Activity.RESULT_OK, several);
		assertArrayEquals(new Uri[] {uriA, uriB}, (Uri[]) got[0]);

		// a file from the attachment selector
		File download = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "plan.txt");
		download.getParentFile().mkdirs();
		new FileOutputStream(download).close();
		chrome.onShowFileChooser(browser.mWebView, callback, params(WebChromeClient.FileChooserParams.MODE_OPEN));
		text(popup().getContentView(), "选择文件上传").performClick();
		Intent select = shadowOf(browser).getNextStartedActivityForResult().intent;
		assertEquals(AttachmentSelectActivity.class.getName(), select.getComponent().getClassName());
		AttachmentSelectActivity selector = Robolectric.buildActivity(AttachmentSelectActivity.class, select).setup().get();
		ListView list = (ListView) find(selector.getWindow().getDecorView(), v -> v instanceof ListView);
		shadowOf(list).performItemClick(0);
		text(selector.getWindow().getDecorView(), selector.getString(android.R.string.ok)).performClick();
		shadowOf(browser).receiveResult(select, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
		assertArrayEquals(new Uri[] {WhistleUtils.getFileUri(browser, download.getPath())}, (Uri[]) got[0]);

		// the sheet closed without a choice
		chrome.onShowFileChooser(browser.mWebView, value -> got[1] = "called " + value, params(WebChromeClient.FileChooserParams.MODE_OPEN));
		text(popup().getContentView(), browser.getString(android.R.string.cancel)).performClick();
		assertEquals("called null", got[1]);
	}

	static WebChromeClient.FileChooserParams params(int mode) {
		return new WebChromeClient.FileChooserParams() {
			public int getMode() { return mode; }
			public String[] getAcceptTypes() { return new String[0]; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return null; }
		};
	}

	@Test
	public void imageLongPressOpensQrPopup() {
		InnerBrowser browser = open(InnerBrowser.class, PAGE);
		shadowOf(browser.mWebView).setHitTestResult(ShadowWebView.createHitTestResult(
				WebView.HitTestResult.IMAGE_TYPE, "file:///none/qr.png"));
		assertTrue(shadowOf(browser.mWebView).getOnLongClickListener().onLongClick(browser.mWebView));
		assertNotNull(popup().getContentView().findViewById(R.id.btn_popup_save_img));
	}

	@Test
	public void downloadPopupEnqueuesUnderLastName() {
		InnerBrowser browser = open(InnerBrowser.class, PAGE);
		String url = "http://127.0.0.1:1/files/report.pdf";
		shadowOf(browser.mWebView).getDownloadListener().onDownloadStart(url, "WhistleUA",
				"attachment; filename=\"../../x/report.pdf\"", "application/pdf", 10);
		View view = popup().getContentView();
		assertEquals("report.pdf", ((TextView) view.findViewById(R.id.tv_download_file_name)).getText().toString());
		view.findViewById(R.id.btn_download).performClick();
		assertFalse(popup().isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDownloadManager manager = shadowOf((DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, manager.getRequestCount());
		long id = DownloadHelper.instance.downloadId;
		DownloadManager.Request request = manager.getRequest(id);
		assertEquals(url, shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getDestination().getPath().endsWith(Environment.DIRECTORY_DOWNLOADS + "/report.pdf"));
		assertTrue(shadowOf(request).getRequestHeaders().toString().contains("WhistleUA"));

		shadowOf(browser.mWebView).getDownloadListener().onDownloadStart(url, "WhistleUA", "", "application/pdf", 10);
		DownloadHelper.instance.downloadId = id;
		popup().getContentView().findViewById(R.id.btn_download_cancel).performClick();
		assertEquals(-1, DownloadHelper.instance.downloadId);
	}

	@Test
	public void pageConnectsWifi() throws Exception {
		InnerBrowser browser = open(InnerBrowser.class, PAGE);
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		((InnerBrowser.JsInterface) shadowOf(browser.mWebView).getJavascriptInterface("whistle"))
				.connectWifi("school", "", "secret", "open", "onWifi");
		Intent changed = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(changed));
		WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"school\"", added.SSID);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setNetworkId(added.networkId);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi).setConnectionInfo(info);
		app.sendBroadcast(changed);
		idleUntil(() -> "onWifi(true)".equals(shadowOf(browser.mWebView).getLastEvaluatedJavascript()));
	}
}
