package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the QQ open SDK (a sign-in and share service, not rebuilt). Signing in signs in a
 * local account, with no server: the listener at once gets the account's openid (made once per
 * install and kept) with a fresh access token. Sharing needs the QQ app, which this replacement
 * cannot reach, so a share always fails.
 */
public class Tencent {

    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** How long a local access token lasts, in seconds (90 days). */
    static final String TOKEN_LIFETIME = "7776000";

    private final Context context;
    private String accessToken;
    private String openId;
    private long expiresAt;

    private Tencent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        SharedPreferences preferences = context.getSharedPreferences("tencent_local_account", Context.MODE_PRIVATE);
        String localOpenId = preferences.getString("openid", null);
        if (localOpenId == null) {
            localOpenId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            preferences.edit().putString("openid", localOpenId).apply();
        }
        JSONObject result = new JSONObject();
        try {
            result.put("ret", 0);
            result.put("openid", localOpenId);
            result.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            result.put("expires_in", TOKEN_LIFETIME);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
            return -1;
        }
        listener.onComplete(result);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ is not available", null));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ is not available", null));
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
        expiresAt = 0;
    }

    public void releaseResource() {
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return isQQInstalled(activity);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
