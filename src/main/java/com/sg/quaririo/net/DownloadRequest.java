/*
 * Builds one of two verification-code urls, chosen by type and resourceId, and reports the outcome
 * as a single ResponseItem. handleResponse parses the body itself: success means a "State" object
 * whose own "State" is "success", and its "Result" then goes through parseResult to
 * parseVerification. Any other answer is a failure, carrying parseError's ResponseItem when a
 * "Result" object exists. needsVersionCheck is overridden to return false.
 */
package com.sg.quaririo.net;

import android.text.TextUtils;

import com.sg.quaririo.model.ResponseItem;
import com.sg.quaririo.network.request.AbsRequestClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadRequest extends AbsRequestClient {
    private String resourceId;
    private String fileName;
    private int type;//type为1且resourceId不为空时请求检测地址
    private String appKey;

    public void setPhone(String appKey) {
        this.appKey = appKey;
    }

    public void setVerifyCode(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUniqueId(String fileName) {
        this.fileName = fileName;
    }


    /**
     * File.separator is "/" on Android. So phone "139..." and device id "d1" give sendVCodeUrl +
     * "139.../dn/d1"; a check (type 1) asks checkVCodeUrl + "<phone>/vcode/<code>".
     */
    @Override
    public String getUrl() {
        // Type 1 with an empty resourceId, or any other type, falls through to the send url. For
        // example, type 1 with resourceId "42" gives checkVCodeUrl + "42".
        if (type == 1 && !TextUtils.isEmpty(resourceId)) {
            return ApiUrls.checkVCodeUrl + resourceId;
        } else {
            return ApiUrls.sendVCodeUrl + appKey + File.separator + "dn" + File.separator + fileName;
        }
    }

    @Override
    public void handleResponse(final String content) {
        JSONObject object;
        try {
            // Stays -1 unless the success test passes, so any other State value, or a missing
            // State object, leads to the failure branch.
            int state = -1;
            object = new JSONObject(content);
            // Stays null on success when "Result" is missing, so the callback then receives null.
            List<Object> result = null;
            JSONObject status = object.optJSONObject("State");

            // The nested "State" string must equal "success" exactly. Calling equals on the
            // literal also copes with a missing key, which optString turns into an empty string.
            if (status != null && "success".equals(status.optString("State"))) {

                JSONObject response = object.optJSONObject("Result");
                if (response != null) {
                    result = parseResult(response);
                }
                state = 0;
            }

            if (state == 0) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            } else {
                // On failure, a "Result" object yields a ResponseItem whose message is ErrCode, or
                // "0" when ErrCode is missing. Otherwise a plain failure is reported.
                JSONObject response = object.optJSONObject("Result");
                if (response != null) {
                    notifyFailure(parseError(response));
                } else {
                    notifyFailure();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure();
        }
    }

    @Override
    protected List<Object> parseResult(JSONObject object) {
        List<Object> result = new ArrayList<Object>();
        result.add(parseVerification(object));
        return result;

    }

    /**
     * The token is always "success"; the session is Verified as text ("true" or "false"), a
     * missing Verified reading as "false".
     */
    private ResponseItem parseVerification(JSONObject object) {
        ResponseItem status = new ResponseItem();
        status.setToken("success");
        status.setSession(String.valueOf(object.optBoolean("Verified")));
        return status;
    }

    /**
     * Builds a one-item list, so the failure path passes a list just as the success path does.
     */
    private List<Object> parseError(JSONObject status) {
        List<Object> result = new ArrayList<Object>();
        ResponseItem error = new ResponseItem();
        error.setMessage(String.valueOf(status.optInt("ErrCode")));
        result.add(error);
        return result;
    }

    @Override
    protected boolean needsVersionCheck() {
        return false;
    }
}
