/*
 * Formats a chat timestamp in local time, leaving out the date parts that match the current date.
 */
package com.prirarix.whistle.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtils2 {

	/** "HH:mm" for today, "MM-dd HH:mm" in this year, else "yyyy-MM-dd HH:mm". */
	public static String formatTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		String pattern;
		// The year is compared first because DAY_OF_YEAR alone would also match the same day of an
		// earlier year, for example a time exactly one year ago.
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd HH:mm";
		} else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(then.getTime());
	}
}
