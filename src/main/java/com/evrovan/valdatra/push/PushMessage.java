/*
 * Bundles a push payload's parsed JSON with the message id and app id it arrived with; only the
 * JSON has a getter.
 */
package com.evrovan.valdatra.push;

import org.json.JSONObject;

public class PushMessage {
    private JSONObject json;

    private String messageId;

    private String appId;

    public PushMessage(JSONObject json, String messageId, String appId) {
        this.json = json;
        this.messageId = messageId;
        this.appId = appId;
    }

    public JSONObject getJson() {
        return json;
    }
}
