package com.sg.quaririo.net;

import android.text.TextUtils;

import com.sg.quaririo.model.Status;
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

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    /**
     * File.separator is "/" on Android. So appKey "k" and fileName "a.mp3" give sendVCodeUrl +
     * "k/dn/a.mp3".
     */
    @Override
    public String getUrl() {
        if (type == 1 && !TextUtils.isEmpty(resourceId)) {
            return ApiUrls.checkVCodeUrl + resourceId;
        } else {
            return ApiUrls.sendVCodeUrl + appKey + File.separator + "dn" + File.separator + fileName;
        }
    }

    /**
     * Success needs "State" to be an object whose own "State" is exactly "success"; a plain string
     * there counts as failure. On success without a "Result" object, onSuccess receives null.
     */
    @Override
    public void handleResponse(final String content) {
        JSONObject object;
        try {
            int state = -1;
            object = new JSONObject(content);
            List<Object> result = null;
            JSONObject status = object.optJSONObject("State");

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
                // On failure, a "Result" object yields a Status with ErrCode, or 0 when ErrCode is
                // missing. Otherwise a plain failure is reported.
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
     * The label is always "success"; a missing Verified reads as false.
     */
    private Status parseVerification(JSONObject object) {
        Status status = new Status();
        status.setLabel("success");
        status.setActive(object.optBoolean("Verified"));
        return status;
    }

    private List<Object> parseError(JSONObject status) {
        List<Object> result = new ArrayList<Object>();
        Status error = new Status();
        error.setCode(status.optInt("ErrCode"));
        result.add(error);
        return result;
    }

    /**
     * Opts out of the inherited version check for this request.
     */
    @Override
    protected boolean needsVersionCheck() {
        return false;
    }
}
