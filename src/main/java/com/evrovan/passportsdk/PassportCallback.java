package com.evrovan.passportsdk;

import org.json.JSONObject;

/** The outcome of a step run in another app's screen (Facebook sign-in or share). */
public interface PassportCallback {

    void onComplete(JSONObject result);

    void onFail(int errorCode, String errorMessage);

    void onCancel();
}
