/*
 * Keeps display metrics in public statics that hold fixed defaults until initScreenInfo copies the
 * default display's values from an Activity. statusBarHeight starts at -1, meaning not yet
 * measured.
 */
package com.lormetec.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class ScreenUtils {
    public static int screenWidth = 720;
    public static int screenHeight = 1080;
    public static float screenDensity = 1.0f;
    public static int screenDensityDpi = 320;
    public static int statusBarHeight = -1;

    public static void initScreenInfo(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;
        screenDensityDpi = dm.densityDpi;
        // The status bar is measured only once; later calls refresh the other metrics but keep the
        // first height.
        if (statusBarHeight < 0) {
            Logger2.debug("ScreenUtils", Logger2.enabled ? "initScreenInfo" : "");
            statusBarHeight = getStatusBarHeight(activity);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Before KitKat the height is 0, which still replaces the -1 marker, so it is not queried
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return StatusBarHelper.getStatusBarHeight(context);
        }
        return 0;
    }
}
