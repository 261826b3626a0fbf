package com.lormetec.util;

import android.util.Log;

/**
 * The log of the lormetec libraries and the call assistant. Callers build their message only when
 * {@link #DEBUG} (or its other names {@link #debugEnabled}, {@link #enabled}, {@link #isDebug},
 * {@link #verbose}, {@link #debug}) is set.
 */
public class Logger2 {
    public static final boolean DEBUG = false;
    public static final boolean debugEnabled = DEBUG;
    public static final boolean enabled = DEBUG;
    public static final boolean isDebug = DEBUG;
    public static final boolean verbose = DEBUG;
    public static final boolean debug = DEBUG;

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (DEBUG) Log.v(tag, msg);
    }
}
