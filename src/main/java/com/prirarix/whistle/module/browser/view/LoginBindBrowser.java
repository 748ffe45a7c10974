/*
 * Browser screen for binding a phone number after login, reusing InnerBrowser with a fixed title.
 * Its back arrow appears only while the web view has history, and the hardware back key only steps
 * back through that history. The skip button closes the screen and is shown only when the
 * login_bind setting is 2.
 */
package com.prirarix.whistle.module.browser.view;

import android.os.Bundle;
import android.view.View;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.whistle.R;

/**
 * 用户绑定手机浏览器
 */
public class LoginBindBrowser extends InnerBrowser {

	private View backView;
	private View skipView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIphoneTitle(getResources().getString(R.string.bind_phone));
		// skipView and backView are assigned in createRightView and createLeftView, so these lines
		// need those to have run during super.onCreate.
		skipView.setVisibility(application.configInfo.getApp_cfg().getLogin_bind() == 2 ? View.VISIBLE: View.GONE);
		backView.setVisibility(View.GONE);
	}

	@Override
	public void setTitleTheme(String color) {
	}

	@Override
	protected View createLeftView() {
		backView = generateDefaultLeftView();
		backView.setOnClickListener(new ContinuousClickListener() {

			@Override
			public void onContinuousClick(View v) {
				// The arrow is hidden before going back; checkShowBackView sets it again from
				// canGoBack whenever it is called.
				backView.setVisibility(View.GONE);
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});
		return backView;
	}

	@Override
	protected View createRightView() {
		skipView = generateTextRightView(R.string.skip);
		skipView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		return skipView;
	}

	@Override
	protected void checkShowBackView() {
		backView.setVisibility(mWebView.canGoBack() ? View.VISIBLE: View.GONE);
	}

	@Override
	public void onBackPressed() {
		// With no web history the key is ignored.
		if(mWebView.canGoBack()) {
			super.onBackPressed();
		}
	}
}
