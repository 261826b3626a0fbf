/*
 * Reads a phone entry's number and title from JSON, and either one stays null when its key is
 * missing, the JSON is null or the read fails.
 */
package com.evrovan.valdatra.framework.search.result;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class VrPhoneItem {

    public String number;
    public String title;

    public VrPhoneItem(JSONObject json) {
        if (json == null) {
            return;
        }
        // A failed number read leaves title unset as well.
        try {
            if (json.has("number")) {
                number = json.getString("number");
            }
            if (json.has("title")) {
                title = json.getString("title");
            }
        } catch (JSONException ex) {
            Log.e("Demo", "error->BaseResult: " + ex.toString());
        }
    }

}
