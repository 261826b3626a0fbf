package com.evrovan.plus.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * What the analytics SDK tells its server about the device and the app.
 */
public class DeviceHelper {
    private static Info info;

    /** The device and app fields, read once. */
    public static class Info {
        private String osName = "android";
        private String osVer = Build.VERSION.RELEASE;
        private String sdk;
        private String brand = Build.BRAND;
        private String model = Build.MODEL;
        private String appVer;
        private String packageName;
        private String resolution;

        public String getOsName() {
            return osName;
        }

        public String getSdk() {
            return sdk;
        }

        public String getBrand() {
            return brand;
        }

        public String getAppVer() {
            return appVer;
        }
    }

    public static synchronized Info getInfo(Context context) {
        if (info == null) {
            Info read = new Info();
            read.sdk = String.valueOf(Build.VERSION.SDK_INT);
            read.packageName = context.getPackageName();
            try {
                read.appVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                read.appVer = "";
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            read.resolution = metrics.widthPixels + "*" + metrics.heightPixels;
            info = read;
        }
        return info;
    }

    /** "wifi", "mobile", or "none" without a connection. */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager == null ? null : manager.getActiveNetworkInfo();
        if (active == null || !active.isConnected()) {
            return "none";
        }
        return active.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
