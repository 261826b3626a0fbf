package com.evrovan.valdatra.app.report;

public final class DeviceInfo2 {
    public String version;
    public String data;
    public String sign;

    public DeviceInfo2(String version, String data, String sign) {
        this.version = version;
        this.data = data;
        this.sign = sign;
    }
}
