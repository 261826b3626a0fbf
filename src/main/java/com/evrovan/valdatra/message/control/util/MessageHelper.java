package com.evrovan.valdatra.message.control.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony.TextBasedSmsColumns;

/**
 * Changes to stored messages made from the conversation screen.
 */
public class MessageHelper {

	/** A message being sent again loses its failed delivery status and error code. */
	public static void updateResendStatus(Context context, Uri messageUri) {
		ContentValues values = new ContentValues();
		values.put("status", TextBasedSmsColumns.STATUS_NONE);
		values.put("error_code", 0);
		try {
			context.getContentResolver().update(messageUri, values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
