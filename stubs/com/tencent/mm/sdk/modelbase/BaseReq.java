package com.tencent.mm.sdk.modelbase;

/** Stand-in for the old WeChat SDK (a sign-in and share service, not rebuilt): a request to the WeChat app. */
public abstract class BaseReq {

    public String transaction;
}
