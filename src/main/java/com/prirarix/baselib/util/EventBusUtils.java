/*
 * Helpers on the default EventBus, with registration guarded so that repeated calls for one
 * subscriber do nothing.
 */
package com.prirarix.baselib.util;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {

	public static EventBus getDefault() {
		return EventBus.getDefault();
	}

	public static void register(Object subscriber) {
		// EventBus throws when a subscriber registers twice, hence the check.
		if (!EventBus.getDefault().isRegistered(subscriber)) {
			EventBus.getDefault().register(subscriber);
		}
	}

	public static void unregister(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}
}
