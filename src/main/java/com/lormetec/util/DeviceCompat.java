package com.lormetec.util;

import android.os.Build;
import android.os.SystemClock;

/** What the running Android version offers, and small helpers that differ between versions. */
public class DeviceCompat {
    /** Bitmap.getAllocationByteCount exists from API 19. */
    public static boolean hasAllocationByteCount() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Bitmap.getByteCount exists from API 12. */
    public static boolean supportsByteCount() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /** No device is known here whose static WebP decoding has to be turned off. */
    public static boolean isStaticWebpDisabled() {
        return false;
    }

    public static void sleep(long ms) {
        SystemClock.sleep(ms);
    }
}
