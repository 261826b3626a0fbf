/*
 * Holds one search reply: a phone result, a featured item, a list of result items, or an error
 * text. The JSON constructor fills each part only when its key is present and keeps the raw JSON
 * for toString, while the string constructor sets just the error. hasResult reports whether any
 * parsed part exists, so an error-only result answers false.
 */
package com.evrovan.valdatra.framework.search2;

import android.text.TextUtils;
import android.util.Log;

import com.evrovan.valdatra.framework.search.result.PhoneInfo;
import com.evrovan.valdatra.framework.search.result.ResultFactory;
import com.evrovan.valdatra.framework.search.result.SearchItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult {

    public PhoneInfo phoneInfo;
    public SearchItem vrPhoneInfo;
    public List<SearchItem> items;
    public String error;

    private JSONObject phoneJson;
    private JSONObject vrResultJson;
    private JSONArray resultsJson;

    public SearchResult(String error) {
        this.error = error;
    }

    /**
     * True when any one section has content, and a results array whose items all lack names still
     * counts as empty.
     */
    public boolean hasResult() {
        return phoneInfo != null || vrPhoneInfo != null
                || (items != null && items.size() > 0);
    }

    public SearchResult(JSONObject json) {
        if (json == null) {
            return;
        }
        // A JSONException stops parsing, so later sections stay null while earlier ones remain
        // set.
        try {
            if (json.has("phone")) {
                phoneJson = json.getJSONObject("phone");
                phoneInfo = ResultFactory.create(phoneJson);
            }
            if (json.has("vr_result")) {
                vrResultJson = json.getJSONObject("vr_result");
                vrPhoneInfo = new SearchItem(vrResultJson);
            }
            if (json.has("results")) {
                resultsJson = json.getJSONArray("results");
                items = parseResults(resultsJson);
            }
        } catch (JSONException ex) {
            Log.e("Demo", "error->SearchResult: " + ex.toString());
        }
    }

    /**
     * Keeps only items whose name is non-empty, and the first element that is not an object stops
     * the loop, returning the items gathered so far.
     */
    private List<SearchItem> parseResults(JSONArray jsonArray) {
        List<SearchItem> list = new ArrayList<SearchItem>();
        int size = jsonArray.length();
        for (int i = 0; i < size; ++i) {
            try {
                JSONObject item = jsonArray.getJSONObject(i);
                SearchItem si = new SearchItem(item);
                if (!TextUtils.isEmpty(si.name)) {
                    list.add(si);
                }
            } catch (JSONException ex) {
                Log.e("Demo", "parseResults: " + ex.toString());
                break;
            }
        }
        return list;
    }

    @Override
    public String toString() {
        // Each present section is written as its raw JSON followed by a blank line, with the error
        // last and unterminated, and Results shows the array length, for example Results(3):.
        StringBuffer sb = new StringBuffer();
        if (phoneJson != null) {
            sb.append("Phone:");
            sb.append(phoneJson.toString());
            sb.append("\r\n");
            sb.append("\r\n");
        }
        if (vrResultJson != null) {
            sb.append("vr_result:");
            sb.append(vrResultJson.toString());
            sb.append("\r\n");
            sb.append("\r\n");
        }
        if (resultsJson != null) {
            sb.append("Results(" + resultsJson.length() + "):");
            sb.append(resultsJson.toString());
            sb.append("\r\n");
            sb.append("\r\n");
        }
        if (error != null) {
            sb.append("mError:");
            sb.append(error);
        }
        return sb.toString();
    }
}
