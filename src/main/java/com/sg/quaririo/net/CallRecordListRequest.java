/*
 * Fetches the call records for a caller id and maps each object of the "Records" array to a
 * CallRecord. parseRecord and toJson use the same key names in opposite directions.
 * CallRecordDetailRequest reuses parseRecord for a single record.
 */
package com.sg.quaririo.net;

import com.sg.quaririo.model.CallRecord;
import com.sg.quaririo.network.request.AbsRequestClient;
import com.lormetec.util.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallRecordListRequest extends AbsRequestClient {
    private String callerId;

    public void setNumber(String callerId) {
        this.callerId = callerId;
    }

    @Override
    public String getUrl() {
        return ApiUrls.callRecordsUrl + callerId;
    }

    /**
     * Returns an empty list when "Records" is missing or empty. hasMore is set to true only when
     * a non-empty page arrives.
     */
    @Override
    protected List<Object> parseResult(JSONObject object) throws JSONException {
        Logger2.log("QuariRioRecordListRequest", Logger2.enabled ? "object = " + object : "");

        List<Object> result = new ArrayList<Object>();
        JSONArray jsonArray = object.optJSONArray("Records");
        if (jsonArray != null) {
            int n = jsonArray.length();
            if (n > 0) {
                hasMore = true;
                for (int i = 0; i < n; i++) {
                    JSONObject record = jsonArray.getJSONObject(i);
                    // getJSONObject throws rather than returning null, so an entry that is not an
                    // object ends the parse with JSONException.
                    if (record != null) {
                        result.add(parseRecord(record));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns null for a null argument. Otherwise every field is read with opt methods, so missing
     * keys give 0, empty strings or false instead of throwing.
     */
    public static CallRecord parseRecord(JSONObject record) {
        CallRecord item = null;
        if (null != record) {
            item = new CallRecord();
            // A missing or non-numeric "Id" gives 0.
            item.setId(record.optInt("Id"));
            item.setMobile(record.optString("Mobile"));
            item.setNumber(record.optString("Caller"));
            item.setContactName(record.optString("ContactName"));
            item.setCreateTime(record.optString("CTime"));
            item.setModifyTime(record.optString("MTime"));
            item.setSessionId(record.optString("Sessionid"));
            item.setSummary(record.optString("Summary"));
            item.setSoundUrl(record.optString("Soundfile"));
            item.setLabel(record.optString("Tag"));
            item.setState(record.optString("State"));
            item.setRead(record.optBoolean("Read"));
        }
        return item;
    }

    /**
     * Returns null for a null record. Each getter's value is stored under the key that parseRecord
     * reads it from; for example, getNumber goes under "Caller".
     */
    public static JSONObject toJson(CallRecord record) {
        JSONObject item = null;
        if (null != record) {
            item = new JSONObject();
            try {
                item.put("Id", record.getId());
                item.put("Mobile", record.getMobile());
                item.put("Caller", record.getNumber());
                item.put("ContactName", record.getContactName());
                item.put("CTime", record.getCreateTime());
                item.put("MTime", record.getModifyTime());
                item.put("Sessionid", record.getSessionId());
                item.put("Summary", record.getSummary());
                item.put("Soundfile", record.getSoundUrl());
                item.put("Tag", record.getLabel());
                item.put("State", record.getState());
                item.put("Read", record.isRead());
            } catch (JSONException e) {
            }
        }
        return item;
    }

}
