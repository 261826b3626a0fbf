package com.evrovan.passportsdk;

import org.json.JSONObject;

/** The outcome of a sign-in SDK call: its data, or an error code (PassportConstant) and message. */
public interface IResponseUIListener {

    void onSuccess(JSONObject result);

    void onFail(int errorCode, String errorMessage);
}
