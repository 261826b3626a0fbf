/*
 * Picks the phone result type from the keys present in the JSON.
 */
package com.evrovan.valdatra.framework.search.result;

import org.json.JSONObject;

public class ResultFactory {

    public static PhoneInfo create(JSONObject phone) {
        if (phone == null) {
            return null;
        } else if (phone.has("title")) {
            return new MarkedPhoneInfo(phone);
        } else if (phone.has("usermark")) {
            return new InvalidPhoneInfo(phone);
        } else {
            return new PhoneInfo(phone);
        }
    }

}
