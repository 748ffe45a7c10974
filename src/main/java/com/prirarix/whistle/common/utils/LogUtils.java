/*
 * Thin wrappers over android.util.Log: d, debug and log all write at debug level and are
 * interchangeable, while i and e write at info and error level.
 */
package com.prirarix.whistle.common.utils;

import android.util.Log;

public class LogUtils {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
