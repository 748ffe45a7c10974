package com.prirarix.whistle.common.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Usage events ("008" a notice sent, ...), written to the log with the time they happened. */
public class Analytics {

	public static void onEvent(Context context, String eventId, String time) {
		LogUtils.i("Analytics", "event " + eventId + " at " + time);
	}

	public static String getEventTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
