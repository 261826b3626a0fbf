package com.evrovan.passportsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the sign-in SDK keeps about the signed-in user: the passport's sgid, the user info it
 * answered, the provider's open id and the kind of the last sign-in.
 */
public class PreferenceUtil {

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("passport_sdk", Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    private static void set(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    private static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    public static String getSgid(Context context) {
        return get(context, "sgid");
    }

    public static void setSgid(Context context, String sgid) {
        set(context, "sgid", sgid);
    }

    public static void removeSgid(Context context) {
        remove(context, "sgid");
    }

    public static String getUserinfo(Context context) {
        return get(context, "userinfo");
    }

    public static void setUserinfo(Context context, String userInfo) {
        set(context, "userinfo", userInfo);
    }

    public static void removeUserinfo(Context context) {
        remove(context, "userinfo");
    }

    public static String getThirdPartOpenId(Context context) {
        return get(context, "third_openid");
    }

    public static void setThirdPartOpenId(Context context, String openId) {
        set(context, "third_openid", openId);
    }

    public static void removeThirdPartOpenId(Context context) {
        remove(context, "third_openid");
    }

    public static String getLoginType(Context context) {
        return get(context, "login_type");
    }

    public static void setLoginType(Context context, String type) {
        set(context, "login_type", type);
    }

    public static void removeLoginType(Context context) {
        remove(context, "login_type");
    }
}
