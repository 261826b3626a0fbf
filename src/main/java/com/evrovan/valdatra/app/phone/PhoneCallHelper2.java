package com.evrovan.valdatra.app.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.locator.ValdatraSystem;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

public final class PhoneCallHelper2 {
	/**
	 * Looked up once at class load, so ServiceLocator must be ready before first use.
	 */
	private static NumberLookup telephonyService = ServiceLocator.getSystem().getService(NumberLookup.class);
	private static NetworkMonitor simService = ServiceLocator.getSystem().getService(NetworkMonitor.class);
	/**
	 * Exact matches open the dialer (ACTION_DIAL) instead of placing the call.
	 */
	public static final String[] emergencyNumbers = {"110", "120", "119", "112", "122"};
	
	public static NumberLookup getTelephonyService() {
		return telephonyService;
	}
	
	public static String getNumberCarrier(final String number) {
		String region = "";
		// Null or empty input returns "" without a lookup.
		if (!TextUtils.isEmpty(number)) {
			PhoneNumberInfo phoneNumber = telephonyService.lookupByNumber(number);
			region = phoneNumber.getRegion();
		}
		return region;
	}
	
	public static String getNumberLocation(final String number) {
		String normalized = "";
		if (!TextUtils.isEmpty(number)) {
			PhoneNumberInfo phoneNumber = telephonyService.lookupByNumber(number);
			// Returns the number from the lookup result; empty input gives "".
			normalized = phoneNumber.getNumber();
		}
		return normalized;
	}
	
	public static void dialNumber(final String number, final Activity context) {
		try {
			if (TextUtils.isEmpty(number))
				return;
			String action = Intent.ACTION_CALL;
			for (String emeNum : emergencyNumbers) {
				if(emeNum.equalsIgnoreCase(number)) {
					action = Intent.ACTION_DIAL;
					break;
				}
			}
			Uri telUri = Uri.parse("tel:" + number);
			context.startActivity(new Intent(action, telUri));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void sendSms(final String number, final Activity context) {
		try {
			// Failures to start the activity are only logged.
			Uri smsUri = Uri.parse("smsto:" + number);
			context.startActivity(new Intent(Intent.ACTION_SENDTO, smsUri));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isSimCardAbsent() {
		ValdatraSystem sc = ServiceLocator.getSystem();
		Context appCtx = sc.getContext();
		TelephonyManager tm = (TelephonyManager) appCtx.getSystemService(Context.TELEPHONY_SERVICE);
		// True only for SIM_STATE_ABSENT; other states that are not ready count as present.
		int simState = tm.getSimState();
		return simState == TelephonyManager.SIM_STATE_ABSENT;
	}
}
