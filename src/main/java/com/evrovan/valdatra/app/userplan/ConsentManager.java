package com.evrovan.valdatra.app.userplan;

import com.evrovan.valdatra.app.util.SharedPrefs;

/**
 * The user's consent to the user plan (uploading a little data to improve SMS blocking). It is kept in
 * the setting "setting_user_plan_v4", which the settings switches write too; with nothing stored the
 * user counts as joined.
 */
public final class ConsentManager {

	private static final String KEY_USER_PLAN = "setting_user_plan_v4";

	private static final ConsentManager instance = new ConsentManager();

	public static ConsentManager getInstance() {
		return instance;
	}

	private ConsentManager() {
	}

	public boolean isUserPlanEnabled() {
		return SharedPrefs.getInstance().getBoolean(KEY_USER_PLAN, true);
	}

	public void joinUserPlan() {
		SharedPrefs.getInstance().putBoolean(KEY_USER_PLAN, true);
	}
}
