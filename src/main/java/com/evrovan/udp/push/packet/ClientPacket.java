package com.evrovan.udp.push.packet;

/**
 * A signed request of an app: its fields, then its appid, form the text that is signed
 * (toJsonBeforeSig); the frame sent holds them with the signature (toJson).
 */
public class ClientPacket extends BasicPacket {
    protected StringBuilder beforeSigSb = new StringBuilder("");
    private long appid;
    private String sig;

    public long getAppid() {
        return appid;
    }

    public void setAppid(long appid) {
        this.appid = appid;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public void addBeforeSigJsonProperty(String key, String value) {
        add(beforeSigSb, key, value);
    }

    public String toJsonBeforeSig() {
        addBeforeSigJsonProperty("appid", String.valueOf(appid));
        return "{" + beforeSigSb + "}";
    }

    @Override
    public String toJson() {
        addJsonProperty("appid", String.valueOf(appid));
        addJsonProperty("sig", sig);
        return super.toJson();
    }
}
