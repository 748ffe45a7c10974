/*
 * Reads a long from the app's default preferences, falling back to defaultValue when the key is
 * absent.
 */
package com.prirarix.whistle.common.preference;

import android.preference.PreferenceManager;

import com.prirarix.whistle.common.app.WhistleApplication;

public class PreferenceUtils {

	public static long getLong(String key, long defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(WhistleApplication.getInstance()).getLong(key, defaultValue);
	}
}
