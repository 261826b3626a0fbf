package com.evrovan.passportsdk.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/** Checks of what an app must give the sign-in SDK; a missing piece is a programming error. */
public class ConfigUtils {

    /** Every argument must be given; what names them is in the message. */
    public static void checkArgs(String what, String... args) {
        for (String arg : args) {
            if (TextUtils.isEmpty(arg)) {
                throw new IllegalArgumentException(what + " must not be empty");
            }
        }
    }

    /**
     * WeChat answers a sign-in only to the app's own exported PACKAGE.wxapi.WXEntryActivity; without
     * it a WeChat sign-in never comes back, which the log says.
     */
    public static void checkWeChatManifestConfig(Context context) {
        String name = context.getPackageName() + ".wxapi.WXEntryActivity";
        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(
                    new android.content.ComponentName(context.getPackageName(), name), 0);
            if (!info.exported) {
                Logger.e("ConfigUtils", name + " must be exported for WeChat sign-in");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("ConfigUtils", name + " must be declared for WeChat sign-in");
        }
    }
}
