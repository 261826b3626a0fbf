package com.evrovan.location;

import android.util.Log;

/** The scanner's trace log (debug level). */
class LocationReporter {
    static void log2(String msg) {
        Log.d("WifiScanner", msg);
    }
}
