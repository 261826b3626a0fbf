/*
 * Shows short toasts from either a text or a string resource id, only while the enabled flag is
 * set, and passes the application context in place of an Activity.
 */
package com.lormetec.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static boolean enabled = true;

    /**
     * Exceptions, such as calling from a thread without a Looper, are swallowed.
     */
    public static void showToast(Context context, CharSequence text) {
        if (enabled) {
            try {
                Toast.makeText(getAppContext(context), text, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }

    public static void showToast(Context context, int id) {
        if (enabled) {
            try {
                Toast.makeText(getAppContext(context), id, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }

    public static Context getAppContext(Context context) {
        // An Activity is swapped for its application context; any other context, null included, is
        // returned as is.
        if (context instanceof Activity) {
            return context.getApplicationContext();
        }
        return context;
    }
}
