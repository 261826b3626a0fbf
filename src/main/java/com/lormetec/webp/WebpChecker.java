package com.lormetec.webp;

import android.os.Build;

public class WebpChecker {
    /** Android decodes WebP from API 14 on. */
    public static boolean isWebpSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
