package com.prirarix.whistle.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's chat settings, kept in preferences: voice through the speaker or the earpiece.
 */
public class IMSettingManager {
	private final SharedPreferences preferences;
	private boolean speakerOn;

	public IMSettingManager(Context context) {
		preferences = context.getSharedPreferences("im_setting", Context.MODE_PRIVATE);
		speakerOn = preferences.getBoolean("speaker_on", true);
	}

	public boolean isSpeakerOn() {
		return speakerOn;
	}

	/** With save, the choice is kept for the next start too. */
	public void setSpeakerOn(boolean speakerOn, boolean save) {
		this.speakerOn = speakerOn;
		if (save) {
			preferences.edit().putBoolean("speaker_on", speakerOn).apply();
		}
	}
}
