package com.evrovan.udp.push.packet;

/** The answer of the push SDK's HTTP endpoints: a code ("200" is success) and its data. */
public class BasicHttpMessage {
    private String code;
    private String data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
