/*
 * Looks up the carrier for a phone number with a signed query and returns the carrier name as the
 * single list item. The caller sets number, timestamp and signature before getUrl builds the query
 * string. handleResponse parses the body itself, passes the object to parseResult and hands the
 * list to the callback when one is set. A body that fails to parse as JSON reports a failure
 * instead.
 */
package com.sg.quaririo.net;

import com.lormetec.apt.service.http.HttpConstants;
import com.sg.quaririo.network.request.AbsRequestClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributionRequest extends AbsRequestClient {
    private String number;
    private long timestamp;
    private String signature;


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * The number, timestamp and signature are appended without encoding. The host is the one the
     * setting valdatra.server names (the replacement server), when it is set.
     */
    @Override
    public String getUrl() {
        return HttpConstants.attributionLookup() + number +
                "&_client=YOUR_CLIENT_ID&_timestamp=" + timestamp +
                "&_sig=" + signature;
    }

    @Override
    public void handleResponse(final String content) {
        JSONObject object;
        try {
            object = new JSONObject(content);

            String carrier = object.optString("carrier");
            if (carrier != null) {
                final List<Object> result = parseResult(object);
                // Without a callback the parsed result is dropped.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            } else {
                notifyFailure();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure();
        }
    }

    @Override
    protected List<Object> parseResult(JSONObject object) {
        List<Object> result = new ArrayList<Object>();

        // A missing "carrier" becomes an empty string, so the list always holds exactly one
        // String.
        String content = object.optString("carrier");
        result.add(content);
        return result;

    }
}
