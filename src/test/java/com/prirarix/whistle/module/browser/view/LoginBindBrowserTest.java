/*
 * Robolectric tests for the login-bind browser, whose skip button depends on the app config's
 * "login_bind" value and whose back control only goes through page history. open sets that config
 * before opening the page the way InnerBrowserTest does.
 */
package com.prirarix.whistle.module.browser.view;

import android.view.View;

import com.prirarix.baselib.util.GsonUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.ConfigInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static com.prirarix.whistle.module.browser.view.InnerBrowserTest.PAGE;
import static com.prirarix.whistle.TestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginBindBrowserTest {

	static LoginBindBrowser open(int loginBind) {
		// The config must be set before the activity is created, since the skip button's
		// visibility is read then.
		WhistleApplication.getInstance().configInfo = GsonUtils.fromJson(
				"{\"app_cfg\":{\"login_bind\":" + loginBind + "}}", ConfigInfo.class);
		return InnerBrowserTest.open(LoginBindBrowser.class, PAGE);
	}

	@Test
	public void skipOnlyWhenSettingAllowsAndBackOnlyThroughHistory() {
		// With login_bind 1, skip and back stay hidden and a back press does not close the screen.
		LoginBindBrowser browser = open(1);
		View root = browser.getWindow().getDecorView();
		assertNotNull(text(root, browser.getString(R.string.bind_phone)));
		assertEquals(View.GONE, text(root, browser.getString(R.string.skip)).getVisibility());
		View back = text(root, browser.getString(R.string.back));
		assertEquals(View.GONE, back.getVisibility());
		browser.onBackPressed();
		assertFalse(browser.isFinishing());

		ShadowWebView web = shadowOf(browser.mWebView);
		web.pushEntryToHistory(PAGE);
		web.pushEntryToHistory(PAGE + "?code");
		// Once a page finishes with history behind it, back shows and goes back through the
		// WebView rather than finishing.
		web.getWebViewClient().onPageFinished(browser.mWebView, PAGE + "?code");
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(browser.isFinishing());

		// With login_bind 2, skip is shown and finishes the screen.
		browser = open(2);
		View skip = text(browser.getWindow().getDecorView(), browser.getString(R.string.skip));
		assertEquals(View.VISIBLE, skip.getVisibility());
		skip.performClick();
		assertTrue(browser.isFinishing());
	}
}
