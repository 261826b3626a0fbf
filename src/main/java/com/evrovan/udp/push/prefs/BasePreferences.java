package com.evrovan.udp.push.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** Values of the push SDK's preference files, read and written by file name and key. */
public class BasePreferences {
    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static int readIntPrefs(Context context, String file, String key, int def) {
        return prefs(context, file).getInt(key, def);
    }

    public static void writeIntPrefs(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static long readLongPrefs(Context context, String file, String key, long def) {
        return prefs(context, file).getLong(key, def);
    }

    public static void writeLongPrefs(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    public static String readStringPrefs(Context context, String file, String key, String def) {
        return prefs(context, file).getString(key, def);
    }

    public static void writeStringPrefs(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static boolean readBoolPrefs(Context context, String file, String key, boolean def) {
        return prefs(context, file).getBoolean(key, def);
    }

    public static void writeBoolPrefs(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static void clearPrefs(Context context, String file) {
        prefs(context, file).edit().clear().apply();
    }
}
