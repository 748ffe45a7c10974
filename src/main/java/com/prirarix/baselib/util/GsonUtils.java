/*
 * Parses JSON with one shared Gson instance, which JsonUtils also uses for writing.
 */
package com.prirarix.baselib.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {

	static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}

	/**
	 * Takes a Type for generic targets, such as a TypeToken list type, which a Class cannot
	 * express.
	 */
	public static <T> T fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}
}
