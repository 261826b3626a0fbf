package com.dramelix.util;

import android.content.pm.ApplicationInfo;

import com.dramelix.SmsHelper;

/**
 * Whether this is a debug build of the app (its manifest says debuggable).
 */
public final class DebugSwitch {

	private DebugSwitch() {
	}

	public static boolean isEnabled() {
		return (SmsHelper.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
