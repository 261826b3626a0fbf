package com.zenbevio.ytmall.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient JSON helpers of the mall screens: a missing object or key reads as "", text that is not
 * JSON parses to null.
 */
public class JsonUtil {

	public static JSONObject parse(String text) {
		try {
			return text == null ? null : new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	public static String getString(JSONObject json, String key) {
		return json == null || json.isNull(key) ? "" : json.optString(key, "");
	}

	public static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(key, e);
		}
	}
}
