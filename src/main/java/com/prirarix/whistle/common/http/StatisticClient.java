/*
 * Adds device facts to a parameter map; HttpRequestQueue calls it for requests that ask for common
 * params.
 */
package com.prirarix.whistle.common.http;

import android.os.Build;

import java.util.Map;

public class StatisticClient {

	/** The device facts every statistic carries. */
	public static void putCommonParams(Map<String, String> params) {
		params.put("device", "android");
		params.put("os_version", Build.VERSION.RELEASE);
		params.put("model", Build.MODEL);
	}
}
