package com.prirarix.whistle.common.manager;

import com.prirarix.whistle.common.prefs.PrefsUtils;

import java.util.Set;

/** The user's IM settings. */
public class IMSettingManager {

	/** The muted groups' ids, kept under "rejectGroup". */
	public final Set<String> rejectGroups = PrefsUtils.getStringSet("rejectGroup");

	public boolean isGroupRejected(String groupId) {
		return rejectGroups.contains(groupId);
	}
}
