package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/** Stand-in for the old Weibo SDK (a sign-in and share service, not rebuilt): hears how a Weibo sign-in ends; onComplete gets the token's values in a Bundle. */
public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException exception);

    void onCancel();
}
