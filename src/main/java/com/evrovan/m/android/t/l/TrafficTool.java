package com.evrovan.m.android.t.l;

import android.util.Log;

/** The scanners' trace log (debug level). */
class TrafficTool {
    static void log(String msg) {
        Log.d("WifiMonitor", msg);
    }
}
