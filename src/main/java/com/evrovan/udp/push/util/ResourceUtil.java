package com.evrovan.udp.push.util;

import android.content.Context;

/** Resources of the app that holds the SDK, looked up by name (0 when it has none). */
public class ResourceUtil {
    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }
}
