package com.evrovan.udp.push.packet;

/** Data an app sends to the push server (type 21); data is Base64, packed as bytes on the wire. */
public class UploadMsg extends BasicPacket {
    private int appid;
    private String data;

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toJson() {
        sb = new StringBuilder("");
        addJsonProperty("appid", String.valueOf(appid));
        addJsonProperty("data", data);
        return super.toJson();
    }
}
