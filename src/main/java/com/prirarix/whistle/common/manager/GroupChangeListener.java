/*
 * Both IM callbacks go through one helper, so the destroyed and the removed events share the same
 * extras layout and differ only in their action string.
 */
package com.prirarix.whistle.common.manager;

import android.os.Bundle;

import com.hyphenate.chat.EMGroupChangeListener;
import com.prirarix.baselib.util.BroadcastUtils;

/**
 * Hands the IM's group events to the app's screens as broadcasts with "groupId" and "groupName";
 * registered when the application starts.
 */
public class GroupChangeListener implements EMGroupChangeListener {

	@Override
	public void groupDestroyed(String groupId, String groupName) {
		send("com.prirarix.whistle.action_emgroup_destroy", groupId, groupName);
	}

	@Override
	public void userRemoved(String groupId, String groupName) {
		send("com.prirarix.whistle.action_emgroup_user_removed", groupId, groupName);
	}

	/**
	 * Values are passed on as given, null included, so receivers should read both keys
	 * defensively.
	 */
	private static void send(String action, String groupId, String groupName) {
		Bundle extras = new Bundle();
		extras.putString("groupId", groupId);
		extras.putString("groupName", groupName);
		BroadcastUtils.send(action, extras);
	}
}
