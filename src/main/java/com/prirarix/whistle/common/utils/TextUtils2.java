/*
 * Turns raw strings into displayable text: plain chat text gets clickable web links, and card text
 * is parsed as HTML.
 */
package com.prirarix.whistle.common.utils;

import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;

public class TextUtils2 {

	/** A chat text with its web addresses made links; null gives "". */
	public static CharSequence formatMessage(String message) {
		SpannableString text = new SpannableString(message == null ? "" : message);
		Linkify.addLinks(text, Linkify.WEB_URLS);
		return text;
	}

	/** A card text, which may hold simple HTML, as styled text. */
	public static CharSequence formatContent(String content) {
		// Newlines become <br> first, because HTML parsing would otherwise fold them into spaces.
		return Html.fromHtml(content.replace("\n", "<br>"));
	}
}
