package cm.pass.sdk.utils;

import android.content.Context;

/**
 * Stand-in for the carrier sign-in SDK (a sign-in service, not rebuilt): its resources are found by
 * name in the app's package; 0 when there is none.
 */
public class ResourceHelper {

    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return id(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return id(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return id(context, name, "drawable");
    }
}
