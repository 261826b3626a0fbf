package com.evrovan.valdatra.app.mark.phonelist;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one page of the user's accepted marks (request userMarkDetail): a JSON object with
 * "timestamp", the token of the next page (-1 when this is the last), and "marks", each with the
 * number "num", its "tag" and "marktime" in milliseconds.
 */
public final class PhoneListParser {

	private PhoneListParser() {
	}

	/** The page, or null when the text is no such page. */
	public static MissCallGroup parse(String text) {
		try {
			JSONObject json = new JSONObject(text);
			JSONArray marks = json.optJSONArray("marks");
			List<MarkItem> items = new ArrayList<MarkItem>();
			for (int i = 0; marks != null && i < marks.length(); i++) {
				JSONObject mark = marks.getJSONObject(i);
				items.add(new MarkItem(mark.optString("num"), mark.optString("tag"), mark.optLong("marktime")));
			}
			return new MissCallGroup(json.optLong("timestamp", -1L), items);
		} catch (JSONException e) {
			return null;
		}
	}
}
