/*
 * Base screen that puts a WhistleLoadingView over the whole content layout, tints the status bar
 * and builds text buttons for the title bar. While resumed, it records itself as the application's
 * current activity. Activities started through the three-argument startActivityForResult have
 * their results routed by request code to the listener given at start, once each. An optional
 * touch hook hides the keyboard when a touch begins outside the focused EditText.
 */
package com.prirarix.whistle.common.app;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.view.TitleBarActivity;
import com.prirarix.baselib.widget.StatusBarUtils;
import com.prirarix.baselib.widget.ToastHelper;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;

/**
 * The app's screen with an iPhone-style title bar, a loading view over its content and
 * results handed to the listener of each request.
 */
public class IphoneTitleBarActivity extends TitleBarActivity {

	/**
	 * Read when the activity is constructed, so WhistleApplication.onCreate must already have run.
	 */
	public WhistleApplication application = WhistleApplication.getInstance();
	public WhistleLoadingView actLoadingView;
	private boolean hideIMEWithoutEt;
	/**
	 * Maps a request code to its listener; an entry is removed once its result is delivered.
	 */
	private final SparseArray<PreferenceManager.OnActivityResultListener> resultListeners = new SparseArray<>();

	/** A reload listener with one method for every way of reloading. */
	public abstract static class LoadingViewListener implements WhistleLoadingView.OnReloadListener {
		@Override
		public void onReloadClick(View view) {
			onReloadData();
		}

		@Override
		public void onReload() {
			onReloadData();
		}

		/**
		 * Both reload callbacks end here, so a subclass writes its reload only once.
		 */
		public abstract void onReloadData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actLoadingView = new WhistleLoadingView(this);
		// -1 is MATCH_PARENT for both width and height, so the loading view covers the whole
		// content area.
		contentLayout.addView(actLoadingView, -1, -1);
		setStatusBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resumed screen takes over the slot.
		application.currentActivity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared only when it still points at this screen, so the entry of a screen resumed later
		// is left alone.
		if (application.currentActivity == this) {
			application.currentActivity = null;
		}
	}

	protected void setStatusBar() {
		StatusBarUtils.setColor(this, getResources().getColor(R.color.app_theme_color), 0);
	}

	public void setIphoneTitle(String title) {
		titleBar.setTitle(title);
	}

	public void setIphoneTitle(int resId) {
		titleBar.setTitle(getString(resId));
	}

	public void hideTitleDivider() {
		titleBar.hideDivider();
	}

	/** A back button that closes the screen. */
	protected View generateDefaultLeftView() {
		TextView view = generateTextView(R.string.back);
		view.setOnClickListener(new ContinuousClickListener() {
			@Override
			public void onContinuousClick(View v) {
				finish();
			}
		});
		return view;
	}

	/**
	 * Styled like the back button; the caller attaches the click handling.
	 */
	protected View generateTextRightView(int resId) {
		return generateTextView(resId);
	}

	private TextView generateTextView(int resId) {
		TextView view = new TextView(this);
		view.setText(resId);
		view.setTextSize(16);
		view.setGravity(Gravity.CENTER_VERTICAL);
		// The text color is a state list rather than a single color, so it changes with the view's
		// state.
		view.setTextColor(getResources().getColorStateList(R.color.select_gray_to_theme));
		// Horizontal padding only; vertical centering comes from the gravity.
		int padding = getResources().getDimensionPixelSize(R.dimen.title_bar_padding);
		view.setPadding(padding, 0, padding, 0);
		return view;
	}

	/** With true, a touch outside the focused text field hides the keyboard. */
	public void setHideIMEWithoutEt(boolean hide) {
		hideIMEWithoutEt = hide;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View focus = getCurrentFocus();
		// Acts only on the down event of a touch, and only when an EditText holds focus.
		if (hideIMEWithoutEt && ev.getAction() == MotionEvent.ACTION_DOWN && focus instanceof EditText) {
			Rect rect = new Rect();
			focus.getGlobalVisibleRect(rect);
			// A touch inside the field's visible area leaves the keyboard open.
			if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		}
		// The event always goes on to normal dispatch; hiding the keyboard does not consume it.
		return super.dispatchTouchEvent(ev);
	}

	public WhistleLoadingView getAnanLoadingView() {
		return actLoadingView;
	}

	public void setLoadingViewState(int status) {
		actLoadingView.setStatus(status);
	}

	public void setLoadingViewListener(WhistleLoadingView.OnReloadListener listener) {
		actLoadingView.setListener(listener);
	}

	public void dismissLoadingView() {
		actLoadingView.setStatus(0);
	}

	public void showToast(String text) {
		ToastHelper.show(text);
	}

	public void showToast(int resId) {
		ToastHelper.show(getString(resId));
	}

	/** Starts the activity; its result for requestCode goes to listener. */
	public void startActivityForResult(Intent intent, int requestCode, PreferenceManager.OnActivityResultListener listener) {
		// Registered before the start so the result cannot arrive first. A second request with the
		// same code replaces the earlier listener.
		resultListeners.put(requestCode, listener);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results whose code has no listener get only the handling in super.
		PreferenceManager.OnActivityResultListener listener = resultListeners.get(requestCode);
		if (listener != null) {
			// Removed before the call, so each listener runs at most once. A listener that starts
			// a new request with the same code keeps its new registration.
			resultListeners.remove(requestCode);
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
