/*
 * Screen helpers: dp to pixels, status-bar height, the activity's content view, and keyword
 * highlighting.
 */
package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.prirarix.baselib.util.TextHighlighter;

public class DisplayUtils {

	public static int dp2px(float dp, Context context) {
		// Rounds to the nearest pixel, e.g. 16dp at density 2.75 gives 44.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Gives 0 when the platform has no status_bar_height dimen.
		return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
	}

	/** The view that holds the activity's content. */
	public static View getContentView(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}

	public static CharSequence highlightKeyword(Context context, String text, String keyword) {
		return TextHighlighter.highlight(context, text, keyword);
	}
}
