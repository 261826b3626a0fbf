/*
 * Process-wide singleton holding per-user marking counters and first-run flags. Mark and help
 * counts live in the counter store and the rank in shared preferences. Each of these keys gets the
 * session token appended when a user is logged in and has no suffix otherwise, so logged-out use
 * and each session keep separate values. The need-mark switch and the first-time flags are global.
 */
package com.evrovan.valdatra.app.mark;

import com.evrovan.valdatra.app.util.CounterStore;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.passport.PassportService2;

public class MarkManager {
	/**
	 * Created eagerly when the class loads, so the counter store is looked up from the service
	 * locator at that point.
	 */
	private static final MarkManager instance = new MarkManager();
	private final CounterStore prefs;
	private MarkManager() {
		prefs = ServiceLocator.getInstance().getService(CounterStore.class); 
	}
	public static MarkManager getInstance() {
		return instance; 
	}

	public void setMarkCounts(int markCount , int helpCount) {
		// A negative value means leave unchanged, so each count is written only when it is zero or
		// more.
		if(markCount >= 0) 
		   setMarkNumber(markCount);
		if(helpCount >= 0)
		   setHelpNumber(helpCount);
	}
	
	private PassportService2 currentUserInfo() {
		return ServiceLocator.getInstance().getService(PassportService2.class);
	}

	public void setHelpNumber(int count) {
		
		if(currentUserInfo().isLoggedIn()) {
			// Keyed by session token, so a new token starts again from 0 when read through
			// getHelpCount.
			String currentToken = currentUserInfo().getSessionToken();
			prefs.putInt("mark_help_number" + currentToken, count);
		} else {
			prefs.putInt("mark_help_number", count);
		}
	}

	public int getHelpCount() {
		if (currentUserInfo().isLoggedIn()) {
			String currentToken = currentUserInfo().getSessionToken();
			return prefs.getInt("mark_help_number" + currentToken, 0);
		} else {
			return prefs.getInt("mark_help_number", 0);
		}
	}

	public void setMarkNumber(int count) {
		if(currentUserInfo().isLoggedIn()) {
			String currentToken = currentUserInfo().getSessionToken();
			prefs.putInt("mark_number" + currentToken, count);
		} else {
			prefs.putInt("mark_number", count);
		}
	}

	public int getMarkedCount() {
		if(currentUserInfo().isLoggedIn()) {
			String currentToken = currentUserInfo().getSessionToken();
			return prefs.getInt("mark_number" + currentToken, 0);
		} else {
			return prefs.getInt("mark_number", 0);
		}
	}

	public void setMarkRank(long rank) {
		if(currentUserInfo().isLoggedIn()) {
			String currentToken = currentUserInfo().getSessionToken();
			// The rank is stored as a float, so very large long values lose precision.
			SharedPrefs.getInstance().putFloat("mark_rank" + currentToken, (float)rank);
		} else {
			SharedPrefs.getInstance().putFloat("mark_rank", (float)rank);
		}
	}

	public boolean isFirstMarkedActivity() {
		// Stored as an int: 0, also the default when unset, means still first;
		// setFirstMarkedActivity(false) writes 1.
		return prefs.getInt("first_marked_activity", 0) == 0;

	}

	public void setFirstMarkedActivity(boolean isFirst) {
		prefs.putInt("first_marked_activity", isFirst ? 0 : 1);
	}
	
	public boolean isFirstMarkedPhoneTip() {
		return prefs.getInt("first_marked_phone_tip", 0) == 0;
	}

	public void setFirstMarkedPhoneTip(boolean isFirst) {
		prefs.putInt("first_marked_phone_tip", isFirst ? 0 : 1);
	}
	
	public boolean isNumberNeedMark() {
		// Defaults to true when never set.
		return SharedPrefs.getInstance().getBoolean("setting_key_if_number_need_mark", true);
	}
	public void enableNumberMark() {
		setNumberNeedMark(true);
	}

	public void setNumberNeedMark(boolean needMark) {
		SharedPrefs.getInstance().putBoolean("setting_key_if_number_need_mark", needMark);
	}

}
