package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the old Weibo SDK (a sign-in and share service, not rebuilt): the app's Weibo key,
 * redirect URL and scope, which this replacement has no server to show.
 */
public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
