/*
 * Works in the device's default time zone and calendar.
 */
package com.prirarix.baselib.util;

import java.util.Calendar;

public class TimeUtils {

	/** The time rounded up to the next whole hour (a whole hour stays as it is). */
	public static long roundTime(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Truncating never moves forward, so any time past the hour mark is still above the
		// truncated value and gets one hour added: 10:15:30 becomes 11:00, while 10:00:00.000 is
		// kept.
		if (calendar.getTimeInMillis() < millis) {
			calendar.add(Calendar.HOUR_OF_DAY, 1);
		}
		return calendar.getTimeInMillis();
	}
}
