package com.evrovan.udp.push.packet;

/** The report that a message's notification was opened. */
public class ClickPacket extends BasicPacket {
    private long appid;
    private String messageid;

    public void setAppid(long appid) {
        this.appid = appid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    @Override
    public String toJson() {
        sb = new StringBuilder("");
        addJsonProperty("appid", String.valueOf(appid));
        addJsonProperty("msg_id", messageid);
        return super.toJson();
    }
}
