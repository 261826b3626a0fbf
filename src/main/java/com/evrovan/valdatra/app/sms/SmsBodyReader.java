package com.evrovan.valdatra.app.sms;

import android.database.Cursor;
import android.net.Uri;

import com.evrovan.valdatra.core.locator.ServiceLocator;

/** Reads the SMS inbox. */
public final class SmsBodyReader {
	private SmsBodyReader() {
	}

	/** The text of the newest SMS in the inbox from {@code address}; null when there is none. */
	public static String getLatestSmsBody(String address) {
		Cursor cursor = ServiceLocator.getInstance().getContext().getContentResolver().query(
				Uri.parse("content://sms/inbox"), new String[] { "body" }, "address = ?", new String[] { address },
				"date DESC");
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
