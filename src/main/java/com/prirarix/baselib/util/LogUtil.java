/*
 * Forwards debug and verbose messages unchanged to android.util.Log.
 */
package com.prirarix.baselib.util;

import android.util.Log;

public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
