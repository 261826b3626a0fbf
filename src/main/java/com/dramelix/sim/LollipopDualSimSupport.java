package com.dramelix.sim;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.dramelix.SmsHelper;

import java.util.ArrayList;

/**
 * Sending on one SIM through the platform's subscriptions (Android 5.1 and later): the SIM slot
 * (0 for the first card) gives the subscription, and that the SmsManager to use. Every method
 * gives null or false when the slot has no active subscription or the platform is older, so the
 * caller falls back to its own SmsManager.
 */
final class LollipopDualSimSupport {

	private LollipopDualSimSupport() {
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	static SmsManager getSmsManagerForCard(int slot) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			return null;
		}
		try {
			SubscriptionManager manager = SubscriptionManager.from(SmsHelper.getAppContext());
			SubscriptionInfo info = manager.getActiveSubscriptionInfoForSimSlotIndex(slot);
			if (info == null) {
				return null;
			}
			return SmsManager.getSmsManagerForSubscriptionId(info.getSubscriptionId());
		} catch (Exception e) {
			// no permission to read the subscriptions, or no telephony
			return null;
		}
	}

	static boolean sendSmsOnCard(String destAddr, String srcAddr, String body, PendingIntent sentIntent,
			PendingIntent deliveryIntent, int slot) {
		SmsManager sm = getSmsManagerForCard(slot);
		if (sm == null) {
			return false;
		}
		sm.sendTextMessage(destAddr, srcAddr, body, sentIntent, deliveryIntent);
		return true;
	}

	static boolean sendMultipartSmsOnCard(String destAddr, String srcAddr, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int slot) {
		SmsManager sm = getSmsManagerForCard(slot);
		if (sm == null) {
			return false;
		}
		sm.sendMultipartTextMessage(destAddr, srcAddr, parts, sentIntents, deliveryIntents);
		return true;
	}
}
