/*
 * Turns a JSON response into a PoiDetail. parseDetail rejects a null object or an "ng" status,
 * then reads the "data" object. Single linked entries go through parsePlace, and arrays go through
 * parseItems and parseItem down to parsePlace. Each step returns null rather than throwing when
 * input is missing or malformed.
 */
package com.evrovan.valdatra.app.search.detail;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evrovan.valdatra.core.util.JsonUtils;

public class PoiDetailParser {

	public static PoiDetail parseDetail(JSONObject json) {
		if (json == null) {
			return null;
		}

		// Only a status equal to "ng", ignoring case, rejects the response; a missing or any other
		// status goes on to parsing.
		String status = JsonUtils.getString(json, "status", "");
		if ("ng".equalsIgnoreCase(status)) {
			return null;
		}

		PoiDetail result = null;
		// Any exception thrown while reading the fields leaves result null, so a caller gets
		// either a complete PoiDetail or null, never a partial one.
		try {
			JSONObject data = JsonUtils.getJsonObject(json, "data", (JSONObject) null);
			if (data == null) {
				return null;
			}

			String name = JsonUtils.getString(data, "name", "");
			String photoUrl = JsonUtils.getString(data, "photo_url", "");
			String address = JsonUtils.getString(data, "address", "");
			PoiItem official_web = parsePlace(JsonUtils.getJsonObject(data, "official_web",
					(JSONObject) null), "");
			PoiItem weibo = parsePlace(
					JsonUtils.getJsonObject(data, "weibo", (JSONObject) null), "");
			double latitude = JsonUtils.getDouble(data, "latitude", 0.0);
			double longitude = JsonUtils.getDouble(data, "longitude", 0.0);

			JSONArray phoneJArray = JsonUtils.getJsonArray(data, "phones",
					(JSONArray) null);
			String[] phones = null;
			// An absent or empty "phones" array leaves phones null rather than a zero-length
			// array.
			if (phoneJArray != null && phoneJArray.length() > 0) {
				phones = new String[phoneJArray.length()];
				for (int i = 0; i < phoneJArray.length(); i++) {
					phones[i] = phoneJArray.getString(i);
				}
			}
			PoiItem source = parsePlace(
					JsonUtils.getJsonObject(data, "source", (JSONObject) null), "");
			// Only deals pass an extra key, "price", whose value is copied into each PoiItem.
			// Coupons and extras pass "", so that value stays empty for them.
			List<PoiItem> deals = parseItems(JsonUtils.getJsonArray(data, "deals",
					(JSONArray) null), "price");
			List<PoiItem> coupons = parseItems(JsonUtils.getJsonArray(data, "coupons",
					(JSONArray) null), "");
			List<PoiItem> extras = parseItems(JsonUtils.getJsonArray(data, "extra",
					(JSONArray) null), "");
			String ratingNum = JsonUtils.getString(data, "ratingNum", "");
			String ratingTitle = JsonUtils.getString(data, "ratingTitle", "");
			result = new PoiDetail(photoUrl, name, phones, address,
					official_web, weibo, source, latitude, longitude, deals,
					coupons, extras, ratingNum, ratingTitle);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Elements that throw, or that parseItem rejects, are skipped. When none survive, the method
	 * returns null instead of an empty list, so callers must check for null.
	 */
	public static List<PoiItem> parseItems(JSONArray jsonArray, String key) {
		if (jsonArray == null) {
			return null;
		}

		List<PoiItem> tuanList = new ArrayList<PoiItem>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				Object jObj = jsonArray.get(i);
				PoiItem poiItem = parseItem(jObj, key);
				if (poiItem != null) {
					tuanList.add(poiItem);
				}
			} catch (Exception e) {
			}
		}
		return tuanList.size() > 0 ? tuanList : null;
	}

	/**
	 * An element may be a JSON object or a string holding JSON. A string that does not parse
	 * returns null. Any other type reaches parsePlace as null, which also returns null.
	 */
	public static PoiItem parseItem(Object obj, String key) {
		JSONObject jObj = null;
		if (obj instanceof JSONObject) {
			jObj = (JSONObject) obj;
		} else if (obj instanceof String) {
			try {
				jObj = new JSONObject((String) obj);
			} catch (Exception e) {
				return null;
			}
		}
		return parsePlace(jObj, key);
	}

	/**
	 * An item needs both a non-empty description and a non-empty uri, or the method returns null.
	 * A missing or non-numeric icon_id becomes -1, and the extra key is read only when key is
	 * non-empty.
	 */
	public static PoiItem parsePlace(JSONObject jobj, String key) {
		if (jobj != null) {
			String description = JsonUtils.getString(jobj, "description", "");
			String uri = JsonUtils.getString(jobj, "uri", "");
			if (!TextUtils.isEmpty(description) && !TextUtils.isEmpty(uri)) {
				// optional
				String iconUri = JsonUtils.getString(jobj, "icon_url", "");
				int iconId = -1;
				try {
					iconId = Integer.parseInt(JsonUtils
							.getString(jobj, "icon_id", "").trim());
				} catch (Exception e) {
				}
				String keyValue = TextUtils.isEmpty(key) ? "" : JsonUtils.getString(jobj,
						key, "");
				String pb = JsonUtils.getString(jobj, "pb", "");
				String pb_tj = JsonUtils.getString(jobj, "pb_tj", "");
				String info = JsonUtils.getString(jobj, "info", "");
				return new PoiItem(iconUri, iconId, description, uri, keyValue, pb,
						pb_tj, info);
			}
		}
		return null;
	}

}
