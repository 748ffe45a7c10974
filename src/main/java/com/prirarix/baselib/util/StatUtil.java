/*
 * Logs events and builds their parameter strings; a null page throws NullPointerException at
 * getClass().
 */
package com.prirarix.baselib.util;

import java.util.Map;

/**
 * Usage statistics: each event is logged with the page it happened on and the page's parameters.
 */
public class StatUtil {

	public static void onEvent(Object page, String eventId, String params) {
		LogUtil.d("StatUtil", page.getClass().getSimpleName() + " event " + eventId + " " + params);
	}

	public static String toParams(Map<String, String> info) {
		// Joins entries as key=value with "&", in the map's iteration order and without escaping:
		// {page=Home} gives "page=Home", and an empty map gives "".
		StringBuilder params = new StringBuilder();
		for (Map.Entry<String, String> entry : info.entrySet()) {
			params.append(params.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
		}
		return params.toString();
	}
}
