package com.evrovan.valdatra.app.freecall;

import com.evrovan.valdatra.app.notifications.NotificationCenter;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.http.NetworkState;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.telephony.ContactService;

/** What the free-call screens show of a number, and the state they check before a call. */
public final class NumberHelper {
	private static final String KEY_PROMPT_SHOWN = "freecall_prompt_shown";

	private NumberHelper() {
	}

	private static ContactService contacts() {
		return ServiceLocator.getInstance().getService(ContactService.class);
	}

	public static boolean isContact(String number) {
		return number != null && contacts().hasContact(number);
	}

	public static String getContactName(String number) {
		return contacts().getDisplayName(PhoneCallHelper2.getTelephonyService().lookupByNumber(number));
	}

	/** Where the number is from, for a number that is no contact. */
	public static String getNumberDescription(String number) {
		return PhoneCallHelper2.getNumberCarrier(number);
	}

	/** The contact's name, cut to maxLength characters with "..." when longer. */
	public static String getShortName(String number, int maxLength) {
		String name = getContactName(number);
		return name != null && name.length() > maxLength ? name.substring(0, maxLength) + "..." : name;
	}

	public static boolean isNetworkAvailable() {
		NetworkState state = ServiceLocator.getInstance().getService(NetworkMonitor.class)
				.getNetworkStatus();
		return state != null && state.isConnected();
	}

	/** The tip on the call screen shows on the first free call only. */
	public static boolean shouldShowPrompt() {
		SharedPrefs prefs = SharedPrefs.getInstance();
		if (prefs.getBoolean(KEY_PROMPT_SHOWN, false)) {
			return false;
		}
		prefs.putBoolean(KEY_PROMPT_SHOWN, true);
		return true;
	}

	/** The missed free call's notice was tapped: it goes away. */
	public static void onNotificationOpened(String number) {
		NotificationCenter center = ServiceLocator.getInstance()
				.getService(NotificationCenter.class);
		if (center != null) {
			center.cancel(number);
		}
	}
}
