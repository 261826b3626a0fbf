package com.evrovan.udp.push.packet;

/**
 * A message the push server delivers (frame type 14): for an app (appid), either a notification
 * to show (data holds its title, text, url ...) or a payload handed to the app as it is.
 */
public class Message {
    public static final String TYPE_NOTIFICATION = "notification";

    private String appid;
    private String msgId;
    private String type;
    private String payload;
    private String data;
    private String sendTimes;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSendTimes() {
        return sendTimes;
    }

    public void setSendTimes(String sendTimes) {
        this.sendTimes = sendTimes;
    }

    public boolean isNotification() {
        return TYPE_NOTIFICATION.equals(type);
    }
}
