package com.evrovan.plus.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data and permissions.
 */
public class ManifestHelper {

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getMetaIntOrZero(Context context, String key) {
        Bundle metaData = metaData(context);
        if (metaData == null) {
            return 0;
        }
        Object value = metaData.get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getMetaStringOrNull(Context context, String key) {
        Bundle metaData = metaData(context);
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? null : value.toString();
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
