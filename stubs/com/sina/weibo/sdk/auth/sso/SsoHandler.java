package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

/**
 * Stand-in for the old Weibo SDK (a sign-in and share service, not rebuilt). Signing in signs in a local account, with no server: the listener at once gets the account's
 * uid (made once per install and kept) with a fresh token that lasts 90 days.
 */
public class SsoHandler {

    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Activity activity;
    private WeiboAuthListener authListener;
    private int requestCode;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
    }

    public void authorize(WeiboAuthListener listener) {
        authListener = listener;
        requestCode = REQUEST_CODE_SSO_AUTH;
        SharedPreferences preferences = activity.getSharedPreferences("weibo_local_account", Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 10000000000L));
            preferences.edit().putString("uid", uid).apply();
        }
        Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "7776000");
        listener.onComplete(values);
    }

    /** Hands on the result of the Weibo app's sign-in screen; a local sign-in never opens it. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode && authListener != null && resultCode == Activity.RESULT_CANCELED) {
            authListener.onCancel();
        }
    }

    public boolean isWeiboAppInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
