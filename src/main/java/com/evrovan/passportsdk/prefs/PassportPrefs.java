package com.evrovan.passportsdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the sign-in SDK's requests. Made once with a context; later callers without one get
 * that instance (or an empty one before it exists).
 */
public class PassportPrefs {
    private static PassportPrefs instance;
    private final SharedPreferences prefs;

    private PassportPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static synchronized PassportPrefs getInstance(Context context) {
        if (instance == null || (instance.prefs == null && context != null)) {
            instance = new PassportPrefs(context == null ? null
                    : context.getApplicationContext().getSharedPreferences("passport_sdk", Context.MODE_PRIVATE));
        }
        return instance;
    }

    /** How often a failed request is tried again, as text; null when not set. */
    public String getMaxRetries() {
        return prefs == null ? null : prefs.getString("max_retries", null);
    }
}
