/*
 * Unbinds the service number keyed by setNumber and returns the server's "Ret" flag as a single
 * Boolean in the list.
 */
package com.sg.quaririo.net;

import com.sg.quaririo.network.request.AbsRequestClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindRequest extends AbsRequestClient {

    private String statusKey;

    public void setNumber(String statusKey) {
        this.statusKey = statusKey;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.unbindUserServiceNumberUrl + statusKey;
    }

    @Override
    protected List<Object> parseResult(JSONObject object) throws JSONException {
        // getBoolean throws JSONException when "Ret" is missing, so no list is returned in that
        // case.
        boolean succeeded = object.getBoolean("Ret");

        List<Object> result = new ArrayList<Object>();
        result.add(succeeded);

        return result;
    }
}
