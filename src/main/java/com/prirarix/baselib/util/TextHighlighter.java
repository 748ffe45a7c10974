/*
 * Colours keyword matches in a string and converts dp to pixels, both from the given context's
 * resources.
 */
package com.prirarix.baselib.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.prirarix.whistle.R;

public class TextHighlighter {

	/** text with every occurrence of keyWord (any case) in the theme colour. */
	public static CharSequence highlight(Context context, String text, String keyWord) {
		SpannableString span = new SpannableString(text);
		if (TextUtils.isEmpty(keyWord)) {
			return span;
		}
		// Matching runs on lowercased copies, and the indices found there mark the spans on the
		// original text.
		String lower = text.toLowerCase();
		String key = keyWord.toLowerCase();
		int color = context.getResources().getColor(R.color.app_theme_color);
		// Each search resumes after the previous match, so matches never overlap: the key "aa" in
		// "aaaa" marks 0-2 and 2-4.
		for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
			span.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	public static int dpToPx(Context context, int dp) {
		// Rounds to the nearest pixel: 3 dp at density 2.625 is 7.875, which gives 8.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
