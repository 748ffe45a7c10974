/*
 * Keeps the speaker choice in the "im_setting" preferences file and mirrors it in memory; the
 * muted-group set comes from the app's default preferences through PrefsUtils.
 */
package com.prirarix.whistle.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirarix.whistle.common.prefs.PrefsUtils;

import java.util.Set;

/**
 * The user's chat settings, kept in preferences: voice through the speaker or the earpiece, and
 * the muted groups.
 */
public class IMSettingManager {
	private final SharedPreferences preferences;
	private boolean speakerOn;
	/** The muted groups' ids, kept under "rejectGroup". */
	public final Set<String> rejectGroups = PrefsUtils.getStringSet("rejectGroup");

	public IMSettingManager(Context context) {
		preferences = context.getSharedPreferences("im_setting", Context.MODE_PRIVATE);
		// Defaults to true until a choice has been saved.
		speakerOn = preferences.getBoolean("speaker_on", true);
	}

	public boolean isSpeakerOn() {
		return speakerOn;
	}

	/** With save, the choice is kept for the next start too. */
	public void setSpeakerOn(boolean speakerOn, boolean save) {
		// Without save, the choice lasts only as long as this instance.
		this.speakerOn = speakerOn;
		if (save) {
			preferences.edit().putBoolean("speaker_on", speakerOn).apply();
		}
	}

	public boolean isGroupRejected(String groupId) {
		// rejectGroups is a copy read at construction. Changes to it stay in memory until written
		// back with PrefsUtils.save under "rejectGroup".
		return rejectGroups.contains(groupId);
	}
}
