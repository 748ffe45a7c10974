/*
 * Returns the process-wide default EventBus, the one that CalendarView and BaseFragment register
 * on.
 */
package com.prirarix.baselib.util;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtil {

	public static EventBus getInstance() {
		return EventBus.getDefault();
	}
}
