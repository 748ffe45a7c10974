/*
 * Finds a download's file name by sending the server a HEAD request and parsing its
 * Content-Disposition header. parseFileName also works alone on a header value the caller already
 * has.
 */
package com.prirarix.whistle.common.utils;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class UrlUtils {

	/**
	 * The file name the server gives for url in its Content-Disposition header (asked with a HEAD
	 * request carrying the cookie), or "" when it gives none. Runs network I/O: not on the main
	 * thread.
	 */
	public static String getFileName(String url, String cookie) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("HEAD");
			if (!TextUtils.isEmpty(cookie)) {
				connection.setRequestProperty("Cookie", cookie);
			}
			// Reading a header field is what makes the connection send the request, and no body is
			// read.
			String disposition = connection.getHeaderField("Content-Disposition");
			connection.disconnect();
			return disposition == null ? "" : parseFileName(disposition);
		} catch (Exception e) {
			LogUtils.e("UrlUtils", "no file name for " + url + ": " + e);
			return "";
		}
	}

	/** The name in a Content-Disposition value ("attachment; filename=\"a.pdf\""), or the value itself, decoded. */
	public static String parseFileName(String disposition) {
		int start = disposition.toLowerCase().indexOf("filename=");
		// 9 is the length of "filename=". For example, attachment; filename="a%20b.pdf"; size=3
		// leaves "a%20b.pdf"; size=3, which is cut at ';', unquoted to a%20b.pdf and decoded to "a
		// b.pdf".
		String name = start < 0 ? disposition : disposition.substring(start + 9);
		int end = name.indexOf(';');
		name = (end < 0 ? name : name.substring(0, end)).replace("\"", "").trim();
		try {
			return URLDecoder.decode(name, "UTF-8");
		} catch (Exception e) {
			return name;
		}
	}
}
