package com.evrovan.valdatra.core.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Null-safe reads of JSON: each getter gives its default when the object is null or the key is
 * missing or of another type; parseObject gives null for text that is not a JSON object.
 */
public final class JsonUtils {

	private JsonUtils() {
	}

	public static JSONObject parseObject(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	public static String getString(JSONObject json, String key, String defValue) {
		if (json == null || !json.has(key) || json.isNull(key)) {
			return defValue;
		}
		return json.optString(key, defValue);
	}

	public static int getInt(JSONObject json, String key, int defValue) {
		return json == null ? defValue : json.optInt(key, defValue);
	}

	public static long getLong(JSONObject json, String key, long defValue) {
		return json == null ? defValue : json.optLong(key, defValue);
	}

	public static double getDouble(JSONObject json, String key, double defValue) {
		return json == null ? defValue : json.optDouble(key, defValue);
	}

	public static boolean getBoolean(JSONObject json, String key, boolean defValue) {
		return json == null ? defValue : json.optBoolean(key, defValue);
	}

	public static JSONObject getJsonObject(JSONObject json, String key, JSONObject defValue) {
		JSONObject value = json == null ? null : json.optJSONObject(key);
		return value != null ? value : defValue;
	}

	public static JSONArray getJsonArray(JSONObject json, String key, JSONArray defValue) {
		JSONArray value = json == null ? null : json.optJSONArray(key);
		return value != null ? value : defValue;
	}

	/** Every member of json as text; null for a null object. */
	public static Map<String, String> toMap(JSONObject json) {
		if (json == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.optString(key));
		}
		return map;
	}

	/** A JSON array as a list of type's elements; null when text is no such array. */
	public static <T> List<T> fromJsonArray(String text, Class<T[]> type) {
		try {
			T[] items = new Gson().fromJson(text, type);
			return items == null ? null : Arrays.asList(items);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}
}
