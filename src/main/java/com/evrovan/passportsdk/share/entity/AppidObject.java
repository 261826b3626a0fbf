package com.evrovan.passportsdk.share.entity;

/** The app's Weibo keys for sharing. */
public class AppidObject {
    public String appid;
    public String redirectUrl;
    public String scope;
}
