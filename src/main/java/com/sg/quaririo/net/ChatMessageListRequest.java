/*
 * Fetches the chat messages of a record and maps each "Msgs" entry to a ChatMessage through
 * parseRecord, which also applies the response-wide "State" as each message's status. setSessionId
 * stores the id appended to recordDetailUrl.
 */
package com.sg.quaririo.net;

import android.text.TextUtils;

import com.sg.quaririo.model.ChatMessage;
import com.sg.quaririo.network.request.AbsRequestClient;
import com.lormetec.util.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageListRequest extends AbsRequestClient {

    public static String logTag = "QuariRioCallRecordRequest";

    private String recordId;

    public void setSessionId(String recordId) {
        this.recordId = recordId;
    }

    @Override
    public String getUrl() {
        return ApiUrls.recordDetailUrl + recordId;
    }

    /**
     * A top-level "State" is passed into every message, so it overrides each message's own State.
     * If "Msgs" is missing but State is set, the list holds one ChatMessage carrying only the
     * status. An empty "Msgs" array gives an empty list even when State is set.
     */
    @Override
    protected List<Object> parseResult(JSONObject object) throws JSONException {
        Logger2.log(ChatMessageListRequest.logTag, Logger2.enabled ? "object = " + object : "");

        List<Object> result = new ArrayList<Object>();
        JSONArray jsonArray = object.optJSONArray("Msgs");
        // optString turns a missing "State" into an empty string, which the TextUtils.isEmpty
        // checks treat as no state.
        String orderNo = object.optString("State");
        if (jsonArray != null) {
            int n = jsonArray.length();
            if (n > 0) {
                for (int i = 0; i < n; i++) {
                    // An entry that is not an object makes getJSONObject throw, ending the parse
                    // with JSONException.
                    JSONObject record = jsonArray.getJSONObject(i);
                    if (record != null) {
                        result.add(parseRecord(record, orderNo));
                    }
                }
            }
        } else if (!TextUtils.isEmpty(orderNo)) {
            // This placeholder has only its status set; id, time, sender and content keep their
            // defaults.
            ChatMessage record = new ChatMessage();
            record.setStatus(orderNo);
            result.add(record);
        }

        return result;
    }

    /**
     * Returns null for a null record. The status is orderNo when it is non-empty, and otherwise
     * the message's own "State". With orderNo "2" and a message State of "1", the status is "2".
     */
    public static ChatMessage parseRecord(JSONObject record, String orderNo) {
        ChatMessage item = null;
        if (null != record) {
            item = new ChatMessage();
            item.setId(record.optInt("Id"));
            item.setTime(record.optString("CTime"));
            item.setSender(record.optString("Sender"));
            // A missing "IsBot" reads as false, so the message counts as not from a bot.
            item.setBot(record.optBoolean("IsBot"));
            item.setContent(record.optString("Msg"));
            item.setMsgId(record.optString("Msgid"));

            if (!TextUtils.isEmpty(orderNo)) {
                item.setStatus(orderNo);
            } else {
                item.setStatus(record.optString("State"));
            }
        }
        return item;
    }
}
