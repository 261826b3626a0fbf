package com.evrovan.passportsdk.entity;

/** A sign-in the app did itself with a provider's own SDK (Huawei): the account it got. */
public class BaseExtraEntity {
    private final String uid;
    private final String accessToken;
    private final String uniqname;

    public BaseExtraEntity(String uid, String accessToken, String uniqname) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.uniqname = uniqname;
    }

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUniqname() {
        return uniqname;
    }
}
