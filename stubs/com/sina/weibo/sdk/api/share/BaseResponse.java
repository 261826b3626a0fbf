package com.sina.weibo.sdk.api.share;

/** Stand-in for the old Weibo SDK (a sign-in and share service, not rebuilt): the answer to a share: errCode 0 sent, 1 cancelled, 2 failed. */
public class BaseResponse {

    public int errCode;
    public String errMsg;
}
