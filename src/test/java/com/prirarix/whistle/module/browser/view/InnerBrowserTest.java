/*
 * Robolectric tests for the in-app browser, always opened the way the app opens it through
 * WhistleUtils.openUrl. The tests work through the shadow WebView: they call its chrome client,
 * web view client, download listener and the "whistle" JavaScript interface directly, then check
 * the title bar, back handling, external intents, file-chooser results, popups, the download
 * request and a Wi-Fi join reported back to the page. Popups are found through the application
 * shadow's latest popup window, and sheet entries are clicked by their text.
 */
package com.prirarix.whistle.module.browser.view;

import android.app.*;
import android.content.*;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.*;
import android.os.*;
import android.view.View;
import android.webkit.*;
import android.widget.*;

import com.prirarix.baselib.widget.IphoneTitleBar;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.notice.view.AttachmentSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;

import static android.webkit.WebChromeClient.FileChooserParams.*;
import static com.prirarix.whistle.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InnerBrowserTest {

	/**
	 * The shadow WebView records loaded URLs without fetching them, so this address is only
	 * compared.
	 */
	static final String PAGE = "http://127.0.0.1:1/page.html";

	/** Opens the browser as the app does, through WhistleUtils.openUrl. */
	static <T extends InnerBrowser> T open(Class<T> type, String url) {
		// A plain activity calls openUrl, and its started intent is pointed at the requested
		// subclass, so subclasses get the same extras the app would pass.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		WhistleUtils.openUrl(from, url);
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent.setClass(from, type)).setup().get();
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
		// With two history entries, back calls goBack instead of finishing; the second press then
		// finishes.
		browser.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(browser.isFinishing());
		browser.onBackPressed();
		assertTrue(browser.isFinishing());

		// A non-http scheme is handled by the browser and passed on as ACTION_VIEW with the URL
		// unchanged.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(browser.mWebView, "weixin://dl/scan"));
		Intent external = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals("weixin://dl/scan", external.getDataString());
	}

	@Test
	public void fileInputChooserResults() throws Exception {
		InnerBrowser browser = open(InnerBrowser.class, PAGE);
		// got[0] keeps the last value given to the shared callback; got[1] records the cancel case
		// separately.
		Object[] got = new Object[2];
		ValueCallback<Uri[]> callback = value -> got[0] = value;
		File a = new File(browser.getCacheDir(), "a.png"), b = new File(browser.getCacheDir(), "b.png");
		a.createNewFile();
		b.createNewFile();
		Uri uriA = WhistleUtils.getFileUri(browser, a.getPath()), uriB = WhistleUtils.getFileUri(browser, b.getPath());

		choose(browser, callback, MODE_OPEN, "选择照片上传");
		Intent pick = shadowOf(browser).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(browser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(a)));
		assertArrayEquals(new Uri[] {uriA}, (Uri[]) got[0]);

		// Multiple mode sets EXTRA_ALLOW_MULTIPLE and reads the result's ClipData, giving the URIs
		// in item order.
		choose(browser, callback, MODE_OPEN_MULTIPLE, "选择照片上传");
		pick = shadowOf(browser).getNextStartedActivityForResult().intent;
		assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
		ClipData clip = ClipData.newRawUri("", Uri.fromFile(a));
		clip.addItem(new ClipData.Item(Uri.fromFile(b)));
		Intent several = new Intent();
		several.setClipData(clip);
		shadowOf(browser).receiveResult(pick, Activity.RESULT_OK, several);
		assertArrayEquals(new Uri[] {uriA, uriB}, (Uri[]) got[0]);

		// The file entry opens AttachmentSelectActivity, whose list here shows this file from the
		// public Downloads directory as the first item.
		File download = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "plan.txt");
		download.getParentFile().mkdirs();
		download.createNewFile();
		choose(browser, callback, MODE_OPEN, "选择文件上传");
		Intent select = shadowOf(browser).getNextStartedActivityForResult().intent;
		assertEquals(AttachmentSelectActivity.class.getName(), select.getComponent().getClassName());
		AttachmentSelectActivity selector = Robolectric.buildActivity(AttachmentSelectActivity.class, select).setup().get();
		ListView list = (ListView) find(selector.getWindow().getDecorView(), v -> v instanceof ListView);
		shadowOf(list).performItemClick(0);
		text(selector.getWindow().getDecorView(), selector.getString(android.R.string.ok)).performClick();
		shadowOf(browser).receiveResult(select, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
		assertArrayEquals(new Uri[] {WhistleUtils.getFileUri(browser, download.getPath())}, (Uri[]) got[0]);

		// Picking the cancel entry calls the callback with null, so the page's chooser is
		// released.
		choose(browser, value -> got[1] = "called " + value, MODE_OPEN, browser.getString(android.R.string.cancel));
		assertEquals("called null", got[1]);
	}

	/** Opens the page's file chooser in mode and picks entry from the sheet. */
	static void choose(InnerBrowser browser, ValueCallback<Uri[]> callback, int mode, String entry) {
		// Only getMode matters to these tests; the other params are empty or null.
		shadowOf(browser.mWebView).getWebChromeClient().onShowFileChooser(browser.mWebView, callback, new WebChromeClient.FileChooserParams() {
			public int getMode() { return mode; }
			public String[] getAcceptTypes() { return new String[0]; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return null; }
		});
		// The chooser opens a popup sheet, and the entry is chosen by its text.
		text(popup().getContentView(), entry).performClick();
	}

	@Test
	public void imageLongPressOpensQrPopup() {
		InnerBrowser browser = open(InnerBrowser.class, PAGE);
		// An image hit test makes the long press handled and shows the QR popup with its save
		// button.
		shadowOf(browser.mWebView).setHitTestResult(ShadowWebView.createHitTestResult(
				WebView.HitTestResult.IMAGE_TYPE, "file:///none/qr.png"));
		assertTrue(shadowOf(browser.mWebView).getOnLongClickListener().onLongClick(browser.mWebView));
		assertNotNull(popup().getContentView().findViewById(R.id.btn_popup_save_img));
	}

	@Test
	public void downloadPopupEnqueuesUnderLastName() {
		InnerBrowser browser = open(InnerBrowser.class, PAGE);
		String url = "http://127.0.0.1:1/files/report.pdf";
		// The Content-Disposition name "../../x/report.pdf" is reduced to its last segment for
		// both the label and the destination.
		shadowOf(browser.mWebView).getDownloadListener().onDownloadStart(url, "WhistleUA",
				"attachment; filename=\"../../x/report.pdf\"", "application/pdf", 10);
		View view = popup().getContentView();
		assertEquals("report.pdf", ((TextView) view.findViewById(R.id.tv_download_file_name)).getText().toString());
		view.findViewById(R.id.btn_download).performClick();
		assertFalse(popup().isShowing());
		// The enqueue runs after the popup closes, so the looper is idled before the request is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDownloadManager manager = shadowOf((DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE));
		long id = DownloadHelper.instance.downloadId;
		DownloadManager.Request request = manager.getRequest(id);
		assertEquals(url, shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getDestination().getPath().endsWith(Environment.DIRECTORY_DOWNLOADS + "/report.pdf"));
		assertTrue(shadowOf(request).getRequestHeaders().toString().contains("WhistleUA"));

		// A second download prompt; the id is set back so that cancel can be seen to reset it to
		// -1.
		shadowOf(browser.mWebView).getDownloadListener().onDownloadStart(url, "WhistleUA", "", "application/pdf", 10);
		DownloadHelper.instance.downloadId = id;
		popup().getContentView().findViewById(R.id.btn_download_cancel).performClick();
		assertEquals(-1, DownloadHelper.instance.downloadId);
	}

	@Test
	public void pageConnectsWifi() throws Exception {
		InnerBrowser browser = open(InnerBrowser.class, PAGE);
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		((InnerBrowser.JsInterface) shadowOf(browser.mWebView).getJavascriptInterface("whistle"))
				.connectWifi("school", "", "secret", "open", "onWifi");
		Intent changed = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		idleUntil(() -> shadowOf(app).hasReceiverForIntent(changed));
		WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"school\"", added.SSID);
		// A completed connection to the added network id is faked before the broadcast, so the
		// page's "onWifi" callback is evaluated with true.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setNetworkId(added.networkId);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi).setConnectionInfo(info);
		app.sendBroadcast(changed);
		idleUntil(() -> "onWifi(true)".equals(shadowOf(browser.mWebView).getLastEvaluatedJavascript()));
	}
}
