package com.dramelix.smsmms;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.dramelix.SmsHelper;

/**
 * Looks contacts up in the contacts provider, by contact id or by phone number. Each call gives
 * null when no contact matches or the provider cannot be read.
 */
public class ContactRepository {
	private static final ContactRepository INSTANCE = new ContactRepository();

	public static ContactRepository getInstance() {
		return INSTANCE;
	}

	public ContactRecord getById(long contactId) {
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		return query(uri, ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME);
	}

	public ContactRecord getByNumber(String number) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		return query(uri, ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME);
	}

	private ContactRecord query(Uri uri, String idColumn, String nameColumn) {
		Cursor cursor = null;
		try {
			cursor = SmsHelper.getAppContext().getContentResolver().query(uri, new String[] { idColumn, nameColumn }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return new ContactRecord(cursor.getLong(0), cursor.getString(1));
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
}
