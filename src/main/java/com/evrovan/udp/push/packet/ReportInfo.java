/*
 * Builds a report as one JSON object that combines identifier fields with a nested device object.
 * The constructor takes a DeviceInfo from PhoneUtil once for the given Context. toJson writes the
 * string fields through builder, which quotes each value, and then embeds device.toJson() unquoted
 * through builderJsonObject. As in DeviceInfo, output goes into a shared sb field that toJson
 * resets at the start of each call.
 */
package com.evrovan.udp.push.packet;

import android.content.Context;

import com.evrovan.udp.push.util.PhoneUtil;
import com.evrovan.udp.push.util.Utils;

public class ReportInfo {
    protected final String QUOT = "\"";

    protected StringBuilder sb = new StringBuilder("");

    /**
     * Set only in the constructor, so every toJson call reports the same DeviceInfo object taken
     * at construction.
     */
    private DeviceInfo device;

    private String uid;
    
    private String udid;

    private String clientid;

    private String stamp;

    private String sdk_version;

    private String binds;

    private String app;

    public String getUid() {
        return uid;
    }

    public void setUid(String userId) {
        this.uid = userId;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public String getBinds() {
        return binds;
    }

    public void setBinds(String binds) {
        this.binds = binds;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public ReportInfo(Context ctx) {
        device = PhoneUtil.getPhoneInfo(ctx);
    }

    public String toJson() {
        sb = new StringBuilder("");
        sb.append("{");
        // uid is optional: when it is null, both the key and its trailing comma are skipped and
        // the object starts with udid. The other fields are always written, even when null.
        if (getUid() != null) {
            builder("uid", getUid());
            sb.append(",");
        }
        builder("udid", getUdid());
        sb.append(",");
        builder("clientid", getClientid());
        sb.append(",");
        builder("stamp", getStamp());
        sb.append(",");
        builder("sdk_version", getSdk_version());
        sb.append(",");
        builder("binds", getBinds());
        sb.append(",");
        builder("app", getApp());
        sb.append(",");
        // device comes last, so no comma follows it. Its JSON is inserted as-is, giving
        // "device":{...} and not a quoted string.
        builderJsonObject("device", device.toJson());
        sb.append("}");
        return sb.toString();
    }

    protected void builder(String key, String value) {
        if (Utils.isEmpty(key)) {
            return;
        }
        sb.append(QUOT).append(key).append(QUOT).append(":").append(QUOT).append(value).append(QUOT);
    }

    /**
     * Unlike builder, this does not quote the value, so the caller must pass text that is already
     * valid JSON.
     */
    protected void builderJsonObject(String key, String json) {
        if (Utils.isEmpty(key)) {
            return;
        }
        sb.append(QUOT).append(key).append(QUOT).append(":").append(json);
    }
}
