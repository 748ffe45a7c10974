/*
 * Builds a horizontal box from a single-line text field and a cancel label, and switches between a
 * normal state and search mode. Focus entering the field turns search mode on. Cancel turns it
 * off, which clears the text, moves focus back to the box and hides the soft keyboard.
 * setSearchMode is the only place the state changes, and it calls the matching listener only on an
 * actual change.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.whistle.R;

/**
 * A search box: focusing its text field starts search mode, its cancel button (shown in search
 * mode) ends it, clearing the text. The listeners hear both.
 */
public class SearchEditText extends LinearLayout {

	public interface OnSearchStartListener {
		void onSearchStarted();
	}

	public interface OnSearchEndListener {
		void onSearchEnded();
	}

	public final EditText editText;
	public OnSearchStartListener onSearchStartListener;
	public OnSearchEndListener onSearchEndListener;
	private final TextView cancelView;
	/**
	 * setSearchMode compares against this value, so repeated calls with the same mode do nothing
	 * and fire no listener.
	 */
	private boolean searchMode;

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		// The box itself holds the focus outside search mode, so the text field's focus means search.
		setFocusable(true);
		setFocusableInTouchMode(true);
		editText = new EditText(context);
		editText.setHint(R.string.search);
		editText.setSingleLine();
		// Zero width with weight 1 gives the field all the width the cancel label leaves.
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		cancelView = new TextView(context);
		cancelView.setText(R.string.cancel);
		cancelView.setTextColor(getResources().getColor(R.color.app_theme_color));
		// The padding is in raw pixels, not dp.
		cancelView.setPadding(24, 0, 24, 0);
		cancelView.setVisibility(GONE);
		addView(cancelView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus does not end search mode; only cancel or a direct call with false
				// does.
				if (hasFocus) {
					setSearchMode(true);
				}
			}
		});
		cancelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSearchMode(false);
			}
		});
	}

	public void setSearchMode(boolean search) {
		if (search == searchMode) {
			return;
		}
		searchMode = search;
		cancelView.setVisibility(search ? VISIBLE : GONE);
		if (search) {
			// This matters when search starts from a direct call. On the focus path the field
			// already has focus, and searchMode is already set, so nothing fires twice.
			editText.requestFocus();
			if (onSearchStartListener != null) {
				onSearchStartListener.onSearchStarted();
			}
		} else {
			editText.setText("");
			// Taking focus off the field is what lets the next touch on it gain focus again and
			// restart search mode.
			requestFocus();
			((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
			if (onSearchEndListener != null) {
				onSearchEndListener.onSearchEnded();
			}
		}
	}
}
