package com.evrovan.valdatra.app.avatar;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;

/**
 * Watches the SMS inbox for the SMS the user sent to their own number: when the newest one comes
 * from that number, AuthActivity gets its text and sender.
 */
class SmsObserver extends ContentObserver {
	private final AuthActivity activity;
	private final String expectedNumber;

	SmsObserver(AuthActivity activity, Handler handler, String expectedNumber) {
		super(handler);
		this.activity = activity;
		this.expectedNumber = expectedNumber;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor c = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "address", "body" }, null, null, "date DESC");
		if (c == null) {
			return;
		}
		try {
			if (c.moveToFirst()) {
				String address = c.getString(0);
				if (PhoneNumberUtils.compare(address, expectedNumber)) {
					activity.onSmsReceived(c.getString(1), address);
				}
			}
		} finally {
			c.close();
		}
	}
}
