/*
 * Saves the last receiver as JSON under "last_receiver" in the default preferences, replacing the
 * one before; apply writes in the background.
 */
package com.prirarix.whistle.common.manager;

import android.content.Context;
import android.preference.PreferenceManager;

import com.prirarix.whistle.common.entity.ReceiverBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

/** Keeps the receivers of the last notice sent, so the next one can start from them. */
public class ReceiverManager {

	private final Context context;

	public ReceiverManager(Context context) {
		this.context = context;
	}

	public void updateReceiver(ReceiverBean receiver) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("last_receiver", WhistleUtils.gson.toJson(receiver)).apply();
	}
}
