/*
 * Copies province, city, carrier and number from a JSON object into public strings, and leaves all
 * of them null for a null object.
 */
package com.evrovan.valdatra.framework.search.result;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneInfo {
    public String carrier;
    public String city;
    public String number;
    public String province;

    public PhoneInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        // Keys are read in order, so a JSONException on one leaves that field and every later one
        // null, and is only logged.
        try {
            if (json.has("province")) {
                province = json.getString("province");
            }
            if (json.has("city")) {
                city = json.getString("city");
            }

            if (json.has("carrier")) {
                carrier = json.getString("carrier");
            }
            if (json.has("number")) {
                number = json.getString("number");
            }
        } catch (JSONException ex) {
            Log.e("Demo", "error->BaseResult: " + ex.toString());
        }
    }
}
