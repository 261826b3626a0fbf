package com.evrovan.valdatra.app.util;

import android.util.Log;

/** Debug lines to the system log, under the app's tag unless one is given. */
public final class DebugLog {
	private static final String TAG = "ValdatraApplication";

	private DebugLog() {
	}

	public static void log(String message) {
		log(TAG, message);
	}

	public static void log(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}
}
