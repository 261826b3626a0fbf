package com.evrovan.passportsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evrovan.plus.SogouPlus;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class CommonUtil {

    /** MD5 of the text as 32 lower-case hex digits. */
    public static String String2MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A request's sign: MD5 of its parameters in their order as "k1=v1&k2=v2&secret"; a null value
     * is written "null".
     */
    public static String getParamsMD5(Map<String, String> params, String secret) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            text.append(param.getKey()).append('=').append(param.getValue()).append('&');
        }
        return String2MD5(text.append(secret).toString());
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The analytics SDK's device id, sent with passport requests; null while there is none. */
    public static HashMap<String, String> getDeviceInfoFromPlus(Context context) {
        String udId = SogouPlus.getUdId();
        if (TextUtils.isEmpty(udId)) {
            return null;
        }
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("plus_udid", udId);
        return info;
    }

    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }

    /** Lets the sign-in web pages be inspected from a desktop browser in debuggable builds. */
    public static void setWebContentsDebugging() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
}
