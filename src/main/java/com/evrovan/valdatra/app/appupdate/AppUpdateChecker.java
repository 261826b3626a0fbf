package com.evrovan.valdatra.app.appupdate;

import android.app.Activity;
import android.content.Intent;

import com.evrovan.valdatra.app.util.SharedPrefs;

/** Sends the user to the forced-update screen while a forced update is pending ("flag_force_update"). */
public final class AppUpdateChecker {

	private AppUpdateChecker() {
	}

	public static void checkForceUpdate(Activity activity) {
		if (SharedPrefs.getInstance().getBoolean("flag_force_update", false)) {
			activity.startActivity(new Intent(activity, ForceUpdateActivity.class));
		}
	}
}
