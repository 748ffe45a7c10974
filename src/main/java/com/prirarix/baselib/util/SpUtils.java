/*
 * Reads and writes longs in the default shared preferences; a missing key reads as 0, and apply()
 * saves in the background without blocking.
 */
package com.prirarix.baselib.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class SpUtils {

	public static long getLong(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
	}

	public static void putLong(Context context, String key, long value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
	}
}
