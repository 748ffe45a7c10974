/*
 * Sends and receives in-process broadcasts through the LocalBroadcastManager of the application
 * context. The send and post overloads differ only in which extras they attach, and receivers
 * registered here or through BroadcastUtils hear all of them.
 */
package com.prirarix.baselib.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.prirarix.baselib.BaseApplication;

import java.io.Serializable;

/**
 * In-app broadcasts through the one LocalBroadcastManager. A value other than a Bundle travels
 * under the extra "data".
 */
public class BroadcastHelper {

	/**
	 * Package-private so that BroadcastUtils reaches the same process-wide manager.
	 */
	static LocalBroadcastManager manager() {
		return LocalBroadcastManager.getInstance(BaseApplication.getContext());
	}

	public static void sendBroadcast(String action) {
		manager().sendBroadcast(new Intent(action));
	}

	public static void sendBroadcastWithExtras(String action, Bundle extras) {
		// putExtras copies each key of extras to the top level of the intent, so receivers read
		// those keys directly and not under "data".
		manager().sendBroadcast(new Intent(action).putExtras(extras));
	}

	public static void send(String action) {
		sendBroadcast(action);
	}

	public static void send(String action, String data) {
		manager().sendBroadcast(new Intent(action).putExtra("data", data));
	}

	public static void post(String action) {
		sendBroadcast(action);
	}

	public static void post(String action, Object data) {
		Intent intent = new Intent(action);
		// A Bundle is merged key by key, any other Serializable goes under "data", and anything
		// else, null included, is sent with no extras.
		if (data instanceof Bundle) {
			intent.putExtras((Bundle) data);
		} else if (data instanceof Serializable) {
			intent.putExtra("data", (Serializable) data);
		}
		manager().sendBroadcast(intent);
	}

	public static void registerReceiver(String action, BroadcastReceiver receiver) {
		manager().registerReceiver(receiver, new IntentFilter(action));
	}

	public static void unregisterReceiver(BroadcastReceiver receiver) {
		manager().unregisterReceiver(receiver);
	}
}
