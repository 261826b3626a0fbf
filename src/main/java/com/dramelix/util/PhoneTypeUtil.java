package com.dramelix.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * The kind of a number as the contacts know it ("手机", "工作电话" ...), for the reply line of a
 * conversation.
 */
public final class PhoneTypeUtil {

	private PhoneTypeUtil() {
	}

	/** The label of the number's type in the contacts, or null when no contact has it. */
	public static String getPhoneTypeLabel(Context context, String number) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { ContactsContract.PhoneLookup.TYPE, ContactsContract.PhoneLookup.LABEL }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return PhoneUtils.getCallTypeLabel(cursor.getInt(0), cursor.getString(1));
			}
		} catch (Exception e) {
			// no contacts provider, or no permission to read it
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** The label of a contacts phone type (Phone.TYPE_MOBILE ...); the custom type reads "自定义电话". */
	public static String phoneTypeToLabel(int type) {
		return PhoneUtils.getCallTypeLabel(type, null);
	}
}
