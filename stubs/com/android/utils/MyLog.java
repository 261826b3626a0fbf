/*
 * Stand-in for the log class of the usage-statistics SDK in com.android.utils, which the tree does not hold:
 * writes to Android's log when Constants.Log is on.
 */
package com.android.utils;

import android.util.Log;

public class MyLog {

	public static void e(String tag, String message) {
		if (Constants.Log) {
			Log.e(tag, message);
		}
	}

	public static void i(String tag, String message) {
		if (Constants.Log) {
			Log.i(tag, message);
		}
	}
}
