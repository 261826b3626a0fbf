package com.doutu.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Stand-in for the response cache of the maker's request library (not served): keeps each
 * response under its URL in SharedPreferences until its max age (seconds) runs out. A stored value
 * may start with "valid-version:NAME " (see AbsRequestClient.addVersionPrefix); get hands the value
 * back without it, and the version is valid while NAME is the app's own version name.
 */
public class CacheManager {

    private static final String VERSION_PREFIX = "valid-version:";
    private static final String EXPIRES = "#expires";
    private static CacheManager instance;

    private final SharedPreferences store;

    private CacheManager(Context context) {
        store = context.getSharedPreferences("doutu_cache", Context.MODE_PRIVATE);
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    public void put(String key, String value, int maxAgeSeconds) {
        store.edit().putString(key, value)
                .putLong(key + EXPIRES, System.currentTimeMillis() + maxAgeSeconds * 1000L).apply();
    }

    public String get(String key) {
        String value = raw(key);
        if (value != null && value.startsWith(VERSION_PREFIX)) {
            int end = value.indexOf(' ');
            value = end < 0 ? "" : value.substring(end + 1);
        }
        return value;
    }

    public boolean hasVersion(Context context, String key) {
        String value = raw(key);
        return value != null && value.startsWith(VERSION_PREFIX);
    }

    public boolean isVersionValid(Context context, String key) {
        String value = raw(key);
        if (value == null || !value.startsWith(VERSION_PREFIX)) {
            return false;
        }
        int end = value.indexOf(' ');
        String version = value.substring(VERSION_PREFIX.length(), end < 0 ? value.length() : end);
        try {
            return version.equals(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The stored value, or null when there is none or it has expired. */
    private String raw(String key) {
        if (key == null || store.getLong(key + EXPIRES, 0) < System.currentTimeMillis()) {
            return null;
        }
        return store.getString(key, null);
    }
}
