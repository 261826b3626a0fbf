/*
 * Asks validateDeviceUrl whether the device is valid and exposes the answer through isValid.
 */
package com.sg.quaririo.net;

import com.sg.quaririo.network.request.AbsRequestClient;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStateRequest extends AbsRequestClient {

    /**
     * Starts true, so isValid reports valid until a parsed response says otherwise, and also when
     * getBoolean throws on a missing "IsValid".
     */
    private boolean valid = true;

    @Override
    protected String getUrl() {
        return ApiUrls.validateDeviceUrl;
    }

    @Override
    protected List<Object> parseResult(JSONObject object) throws JSONException {
        valid = object.getBoolean("IsValid");
        return Collections.emptyList();
    }

    public boolean isValid() {
        return valid;
    }
}
