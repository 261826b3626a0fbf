/*
 * Log report packet that carries apn, udid, device, msg, sdk_version, app_version and server as
 * strings. toJson adds each field with addJsonProperty, which BasicPacket provides, and then
 * returns the superclass toJson; the properties are added in the order listed. Unlike
 * LoginClientPacket, it has no separate pre-signature form and adds every field without a
 * condition.
 */
package com.evrovan.udp.push.packet;

public class ReportLogPacket extends BasicPacket {
    private String apn;

    private String udid;

    /**
     * Here device is a plain string, not a DeviceInfo object as in ReportInfo.
     */
    private String device;

    private String msg;

    private String sdk_version;

    private String app_version;

    private String server;

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    @Override
    public String toJson() {
        addJsonProperty("apn", getApn());
        addJsonProperty("udid", getUdid());
        addJsonProperty("device", getDevice());
        addJsonProperty("msg", getMsg());
        addJsonProperty("sdk_version", getSdk_version());
        addJsonProperty("app_version", getApp_version());
        addJsonProperty("server", getServer());
        // The superclass call comes last, after all seven properties have been added.
        return super.toJson();
    }
}
