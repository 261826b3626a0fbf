package com.evrovan.valdatra.app.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The SIM slot of an SMS: read from the extras of an SMS_RECEIVED intent, and written to the
 * SMS provider's own slot column when a message is put back into the inbox.
 */
public final class IntentExtrasHelper {
	/** Samsung's SMS table keeps the subscriber id (IMSI) of the receiving SIM in this column. */
	public static final String simIdKey = "sim_imsi";

	/** The platform's extras for the slot that received the SMS, 0-based. */
	private static final String[] SLOT_EXTRAS = { "android.telephony.extra.SLOT_INDEX", "slot", "phone" };

	/** Slot columns of the SMS table, Samsung's first. */
	private static final String[] SLOT_COLUMNS = { "sim_slot", "sub_id", "phone_id", "sim_id" };

	private IntentExtrasHelper() {
	}

	/**
	 * The 1-based slot named by the platform's extras, or 0 when none of them is present.
	 */
	public static int getSimSlot(Bundle extras) {
		if (extras != null) {
			for (String key : SLOT_EXTRAS) {
				if (extras.containsKey(key)) {
					return extras.getInt(key, -1) + 1;
				}
			}
		}
		return 0;
	}

	/**
	 * The SMS table's slot column on a dual-SIM phone, or null (single SIM, or no such column).
	 */
	public static String getSlotExtraKey(Context context) {
		if (!hasDualSim(context)) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Uri.parse("content://sms"), null, "0", null, null);
			if (cursor != null) {
				for (String column : SLOT_COLUMNS) {
					if (cursor.getColumnIndex(column) >= 0) {
						return column;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** The value to store in the slot column for a 0-based slot. */
	public static int getSlotValue(String slotKey, int slot) {
		return slot;
	}

	public static boolean isManufacturer(String name) {
		return Build.MANUFACTURER != null
				&& Build.MANUFACTURER.toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US));
	}

	public static boolean hasDualSim(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneCount() > 1;
	}
}
