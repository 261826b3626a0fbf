/*
 * Extends the base phone parse with the user mark and amount strings, each left null when its key
 * is absent.
 */
package com.evrovan.valdatra.framework.search.result;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class InvalidPhoneInfo extends PhoneInfo {

    public String amount;
    public String usermark;

    public InvalidPhoneInfo(JSONObject json) {
        super(json);
        if (json == null) {
            return;
        }
        // A failure reading usermark skips amount as well, while the base fields are already set.
        try {
            if (json.has("usermark")) {
                usermark = json.getString("usermark");
            }
            if (json.has("amount")) {
                amount = json.getString("amount");
            }
        } catch (JSONException ex) {
            Log.e("Demo", "error->UserMarkResult: " + ex.toString());
        }
    }

}
