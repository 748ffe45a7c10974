/*
 * Reads and writes string sets in the application's default preferences, always through copies.
 */
package com.prirarix.whistle.common.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prirarix.whistle.common.app.WhistleApplication;

import java.util.HashSet;
import java.util.Set;

/** The app's settings, kept in its default preferences. */
public class PrefsUtils {

	public static void save(String key, Set<String> value) {
		// Stores a copy, so later changes to the caller's set are not saved by accident.
		preferences().edit().putStringSet(key, new HashSet<>(value)).apply();
	}

	public static Set<String> getStringSet(String key) {
		// Returns a new set, empty when the key was never saved; changing it leaves the stored set
		// alone until save is called.
		return new HashSet<>(preferences().getStringSet(key, new HashSet<String>()));
	}

	private static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(WhistleApplication.getInstance());
	}
}
