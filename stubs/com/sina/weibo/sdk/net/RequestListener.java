package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/** Stand-in for the old Weibo SDK (a sign-in and share service, not rebuilt): hears how a Weibo open API request ends. */
public interface RequestListener {

    void onComplete(String response);

    void onWeiboException(WeiboException exception);
}
