package com.evrovan.plus.model.api;

/** The analytics server's answer to sign-up (device id and token) and sign-in (token). */
public class TokenInfo {
    private String udId;
    private String token;

    public String getUdId() {
        return udId;
    }

    public String getToken() {
        return token;
    }
}
