/*
 * Small static helpers for process and system facts: the current process name, registration for
 * package-change broadcasts chosen by flag bits, and the SDK level.
 */
package com.evrovan.valdatra.app.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public final class SystemInfo {
	
	public static String getProcessName(Context context) {
		int pid = android.os.Process.myPid();
		String processName = null;
		// Scans every running process and keeps the last name whose pid matches this one. If none
		// matches, it returns "".
		for (ActivityManager.RunningAppProcessInfo appProcess : ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningAppProcesses()) {
			processName = appProcess.pid == pid ? appProcess.processName
					: processName;
		}
		return processName == null ? "" : processName;
	}

	public static void registerPackageReceiver(Context context,
			BroadcastReceiver receiver, int flags) {
		IntentFilter filter = new IntentFilter();
		// Package broadcasts carry a package: data URI, so the filter needs this scheme to match
		// them.
		filter.addDataScheme("package");
		// Bit 1 adds the added action, bit 2 the removed action and bit 4 the replaced action. For
		// example, flags 3 listens for added and removed, while flags 0 adds no action at all.
		if ((flags & 1) != 0) {
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		}
		if ((flags & 2) != 0) {
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		}
		if ((flags & 4) != 0) {
			filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		}
		context.registerReceiver(receiver, filter);
	}

	public static int getSdkVersion() {
		int r = 0;
		try {
			r = Build.VERSION.SDK_INT;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

}
