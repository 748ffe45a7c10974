/*
 * Forwards sending and unregistering to BroadcastHelper, and adds a registration that listens for
 * several actions with one receiver.
 */
package com.prirarix.baselib.util;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

/** Same channel as {@link BroadcastHelper}: a receiver hears what either sends. */
public class BroadcastUtils {

	public static void sendBroadcast(String action) {
		BroadcastHelper.sendBroadcast(action);
	}

	public static void send(String action) {
		BroadcastHelper.sendBroadcast(action);
	}

	public static void send(String action, Bundle extras) {
		BroadcastHelper.sendBroadcastWithExtras(action, extras);
	}

	public static void register(BroadcastReceiver receiver, String... actions) {
		// One filter holds every action, so the receiver is called for any of them; with no
		// actions given, nothing is ever delivered to it.
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		BroadcastHelper.manager().registerReceiver(receiver, filter);
	}

	public static void unregister(BroadcastReceiver receiver) {
		BroadcastHelper.unregisterReceiver(receiver);
	}
}
