/*
 * Serialises with the Gson instance of GsonUtils, so writing and reading share the same settings.
 */
package com.prirarix.baselib.util;

public class JsonUtils {

	public static String toJson(Object object) {
		return GsonUtils.gson.toJson(object);
	}
}
