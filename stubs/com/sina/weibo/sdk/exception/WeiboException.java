package com.sina.weibo.sdk.exception;

/** Stand-in for the old Weibo SDK (a sign-in and share service, not rebuilt): a failure of a Weibo request. */
public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
