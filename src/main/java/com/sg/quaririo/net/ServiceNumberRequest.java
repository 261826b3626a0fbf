/*
 * Looks up a service number for a number and an operator name. setNumber fills the segment before
 * "/operator/" and setProviderName fills the one after it.
 */
package com.sg.quaririo.net;

import android.text.TextUtils;

import com.sg.quaririo.network.request.AbsRequestClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceNumberRequest extends AbsRequestClient {

    private String operatorName;
    private String serviceCode;

    public void setNumber(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setProviderName(String operatorName) {
        this.operatorName = operatorName;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.serviceNumUrl + serviceCode + "/operator/" + operatorName;
    }

    @Override
    protected List<Object> parseResult(JSONObject object) throws JSONException {
        // Returns null, not an empty list, when "ServiceNumber" is missing or empty; otherwise it
        // returns a one-item list holding the string.
        List<Object> result = null;

        String serviceNumber = object.optString("ServiceNumber");
        if (!TextUtils.isEmpty(serviceNumber)) {
            result = new ArrayList<Object>();
            result.add(serviceNumber);
        }

        return result;
    }
}
