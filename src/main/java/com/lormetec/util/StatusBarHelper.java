package com.lormetec.util;

import android.content.Context;

public class StatusBarHelper {
    /** The height of the system status bar, as the system's own dimension gives it; 0 where it has none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
