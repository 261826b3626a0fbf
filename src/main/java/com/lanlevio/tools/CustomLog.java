/*
 * Routes SDK log messages to two independent sinks: Android logcat, when LogConfig enables logging
 * and the message is non-null, and a saved log through FileTools.saveSdkLog with the "YZX_SDK_"
 * prefix, when LogConfig enables saving.
 */
package com.lanlevio.tools;

import android.util.Log;
import com.lanlevio.config.LogConfig;

public class CustomLog {
	/**
	 * Tag used by every overload that takes no tag argument.
	 */
	public static final String LOGTAG = "yunzhixun";
	
	//verbose
	public static synchronized void v(String message) {
		// The two checks are separate, so a message can reach logcat, the saved log, both or
		// neither; the null check guards only logcat, and the save branch gets the message as
		// passed.
		if (LogConfig.isLogEnabled()&&message!=null) {
			Log.v(LOGTAG, message);
		}
		if (LogConfig.isSaveLogEnabled()) {
			FileTools.saveSdkLog(message,"YZX_SDK_");
		}
	}
	/**
	 * The tag affects only logcat; the saved entry holds just the message.
	 */
	public static void v(String tag, String message) {
		if (LogConfig.isLogEnabled()&&message!=null) {
			Log.v(tag, message);
		}
		if (LogConfig.isSaveLogEnabled()) {
			FileTools.saveSdkLog(message, "YZX_SDK_");
		}
	}

	//debug
	public static void d(String message) {
		if (LogConfig.isLogEnabled()&&message!=null) {
			Log.d(LOGTAG, message);
		}
		if (LogConfig.isSaveLogEnabled()) {
			FileTools.saveSdkLog(message,"YZX_SDK_");
		}
	}

	public static void d(String tag, String message) {
		if (LogConfig.isLogEnabled()&&message!=null) {
			Log.d(tag, message);
		}
		if (LogConfig.isSaveLogEnabled()) {
			FileTools.saveSdkLog(message, "YZX_SDK_");
		}
	}

	//information
	public static void i(String message) {
		if (LogConfig.isLogEnabled()&&message!=null) {
			Log.i(LOGTAG, message);
		}
		if (LogConfig.isSaveLogEnabled()) {
			FileTools.saveSdkLog(message, "YZX_SDK_");
		}
	}

	public static void i(String tag, String message) {
		if (LogConfig.isLogEnabled()&&message!=null) {
			Log.i(tag, message);
		}
		if (LogConfig.isSaveLogEnabled()) {
			FileTools.saveSdkLog(message, "YZX_SDK_");
		}
	}

	//error
	public static void e(String message) {
		if (LogConfig.isLogEnabled()&&message!=null) {
			Log.e(LOGTAG, message);
		}
		if (LogConfig.isSaveLogEnabled()) {
			FileTools.saveSdkLog(message, "YZX_SDK_");
		}
	}

	public static void e(String tag, String message) {
		if (LogConfig.isLogEnabled()&&message!=null) {
			Log.e(tag, message);
		}
		if (LogConfig.isSaveLogEnabled()) {
			FileTools.saveSdkLog(message, "YZX_SDK_");
		}
	}
	
	/**
	 * The exception and its stack trace go only to logcat; the save call receives the message
	 * alone.
	 */
	public static void e(String message,Exception exception) {
		if (LogConfig.isLogEnabled()&&message!=null) {
			Log.e(LOGTAG, message,exception);
		}
		if (LogConfig.isSaveLogEnabled()) {
			FileTools.saveSdkLog(message, "YZX_SDK_");
		}
	}


	/**
	 * Combines the tag and exception overloads: both are used only by Log.e.
	 */
	public static void e(String tag, String message,Exception exception) {
		if (LogConfig.isLogEnabled()&&message!=null) {
			Log.e(tag, message,exception);
		}
		if (LogConfig.isSaveLogEnabled()) {
			FileTools.saveSdkLog(message, "YZX_SDK_");
		}
	}

}
