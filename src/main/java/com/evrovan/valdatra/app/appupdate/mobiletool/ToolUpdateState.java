package com.evrovan.valdatra.app.appupdate.mobiletool;

import com.evrovan.valdatra.app.util.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tool update offer as the settings keep it (key "tool_update", JSON: note, noteAtEnd and
 * items of label and checked) and whether its download runs ("tool_update_downloading").
 */
public final class ToolUpdateState {
	private static final String KEY = "tool_update";
	private static final String KEY_DOWNLOADING = "tool_update_downloading";

	private static ToolUpdateData data = new ToolUpdateData(null, null, false);

	private ToolUpdateState() {
	}

	/** Reads the offer again from the settings; without one, an offer with no choices. */
	public static synchronized void refresh() {
		List<ToolUpdateItem> items = null;
		String note = null;
		boolean noteAtEnd = false;
		try {
			JSONObject json = new JSONObject(SharedPrefs.getInstance().getString(KEY, "{}"));
			note = json.optString("note", null);
			noteAtEnd = json.optBoolean("noteAtEnd");
			JSONArray array = json.optJSONArray("items");
			if (array != null) {
				items = new ArrayList<ToolUpdateItem>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject one = array.getJSONObject(i);
					ToolUpdateItem item = new ToolUpdateItem();
					item.label = one.optString("label", null);
					item.checked = one.optBoolean("checked");
					items.add(item);
				}
			}
		} catch (JSONException e) {
			items = null;
		}
		data = new ToolUpdateData(items, note, noteAtEnd);
	}

	public static synchronized ToolUpdateData getData() {
		return data;
	}

	/** Keeps the offer as it stands now. */
	public static synchronized void save() {
		try {
			JSONObject json = new JSONObject();
			json.put("note", data.getNote());
			json.put("noteAtEnd", data.isNoteAtEnd());
			if (data.getItems() != null) {
				JSONArray array = new JSONArray();
				for (ToolUpdateItem item : data.getItems()) {
					array.put(new JSONObject().put("label", item.label).put("checked", item.checked));
				}
				json.put("items", array);
			}
			SharedPrefs.getInstance().putString(KEY, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void setDownloading(boolean downloading) {
		SharedPrefs.getInstance().putBoolean(KEY_DOWNLOADING, downloading);
	}
}
