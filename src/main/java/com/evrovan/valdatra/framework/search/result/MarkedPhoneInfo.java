/*
 * Adds title and icon to the marked-phone parse, after the parent constructors have filled the
 * base, usermark and amount fields.
 */
package com.evrovan.valdatra.framework.search.result;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkedPhoneInfo extends InvalidPhoneInfo {

    public String icon;
    public String title;

    public MarkedPhoneInfo(JSONObject json) {
        super(json);
        if (json == null) {
            return;
        }

        // A failed title read leaves icon null too, since both reads sit in one try.
        try {
            if (json.has("title")) {
                title = json.getString("title");
            }
            if (json.has("icon")) {
                icon = json.getString("icon");
            }
        } catch (JSONException ex) {
            Log.e("Demo", "error->TitleResult: " + ex.toString());
        }
    }

}
