package com.evrovan.passportsdk.util;

import android.content.Context;

/** The sign-in SDK's resources, found by name in the app's package; 0 when there is none. */
public class ResourceUtil {

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
