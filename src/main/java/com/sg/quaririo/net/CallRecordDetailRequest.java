/*
 * Fetches one call record by session id and parses its "Session" object with
 * CallRecordListRequest.parseRecord, so the detail and the list share one field mapping. The
 * parsed record is also kept for getRecordInfo.
 */
package com.sg.quaririo.net;

import com.sg.quaririo.model.CallRecord;
import com.sg.quaririo.network.request.AbsRequestClient;
import com.lormetec.util.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallRecordDetailRequest extends AbsRequestClient {

    public static String logTag = "QuariRioRecordInfoRequest";

    private String sessionId;
    /**
     * Null until a response with a "Session" object has been parsed.
     */
    private CallRecord record;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String getUrl() {
        Logger2.log(logTag, Logger2.enabled ? "url = " + ApiUrls.recordInfoUrl + sessionId : "");
        return ApiUrls.recordInfoUrl + sessionId;
    }

    @Override
    protected List<Object> parseResult(JSONObject object) throws JSONException {
        Logger2.log(logTag, Logger2.enabled ? "object = " + object : "");

        // The list is empty when "Session" is missing, and record keeps whatever value it held
        // before.
        List<Object> result = new ArrayList<Object>();
        JSONObject session = object.optJSONObject("Session");

        if (session != null) {
            record = CallRecordListRequest.parseRecord(session);
            result.add(record);
        }

        return result;

    }

    public CallRecord getRecordInfo() {
        return record;
    }
}
