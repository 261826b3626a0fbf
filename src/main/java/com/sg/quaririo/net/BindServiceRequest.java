/*
 * Binds a user to a service number for a client id and records whether the server answered "Ret"
 * true. The three setters fill the url path segments. UserDeviceBindRequest reuses the fields and
 * this parsing with its own url.
 */
package com.sg.quaririo.net;

import com.sg.quaririo.network.request.AbsRequestClient;
import com.lormetec.util.StringUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BindServiceRequest extends AbsRequestClient {

    public String userId;
    public String serviceNumber;
    public String clientId;

    /**
     * Stays false until a response is parsed; isSuccess reads it.
     */
    protected boolean succeeded = false;

    public void setNumber(String userId) {
        this.userId = userId;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
        // When StringUtils.isEmpty reports the id as empty, "-1" is sent in its place so the
        // clientid segment is not blank.
        if (StringUtils.isEmpty(clientId)) {
            this.clientId = "-1";
        }
    }

    @Override
    protected String getUrl() {
        return ApiUrls.bindUserServiceNumberUrl + userId + "/servicenum/" + serviceNumber + "/clientid/" + clientId;
    }

    /**
     * The outcome goes to isSuccess, not the returned list. A missing "Ret" throws and leaves
     * succeeded false.
     */
    @Override
    protected List<Object> parseResult(JSONObject object) throws JSONException {
        succeeded = object.getBoolean("Ret");
        return Collections.emptyList();
    }

    public boolean isSuccess() {
        return succeeded;
    }
}
