package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/** Stand-in for the old Weibo SDK (a sign-in and share service, not rebuilt): a request to share a WeiboMultiMessage. */
public class SendMultiMessageToWeiboRequest {

    public String transaction;
    public WeiboMultiMessage multiMessage;
}
