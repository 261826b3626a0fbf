package com.tencent.mm.sdk.modelbase;

/** Stand-in for the old WeChat SDK (a sign-in and share service, not rebuilt): the WeChat app's answer. */
public abstract class BaseResp {

    /** The SDK's result codes. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    public String transaction;
}
