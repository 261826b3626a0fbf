package com.evrovan.udp.push.packet;

import org.json.JSONArray;

import java.util.List;

/** The error log the SDK reports: the device, the client and the log's lines. */
public class LogInfo extends BasicPacket {
    private String udid;
    private String uid;
    private String clientid;
    private List<String> list;

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    @Override
    public String toJson() {
        sb = new StringBuilder("");
        addJsonProperty("udid", udid);
        if (uid != null) {
            addJsonProperty("uid", uid);
        }
        addJsonProperty("clientid", clientid);
        sb.append(",\"log\":").append(new JSONArray(list));
        return super.toJson();
    }
}
