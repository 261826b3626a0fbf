package com.evrovan.valdatra.message.control.contact;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;

import java.util.HashMap;

/**
 * One recipient: a number and the name the contacts provider gives it. Contacts are shared by
 * number; the name is looked up on first use and again after invalidate().
 */
public class Contact {
	private static final HashMap<String, Contact> sContacts = new HashMap<String, Contact>();

	private final String mNumber;
	private String mName;
	private boolean mLoaded;

	private Contact(String number) {
		mNumber = number;
	}

	/**
	 * The shared contact for number; with canBlock the name is looked up now, else on first
	 * getName().
	 */
	public static Contact get(String number, boolean canBlock) {
		String key = number == null ? "" : number;
		Contact contact;
		synchronized (sContacts) {
			contact = sContacts.get(key);
			if (contact == null) {
				contact = new Contact(key);
				sContacts.put(key, contact);
			}
		}
		if (canBlock) {
			contact.getName();
		}
		return contact;
	}

	public String getNumber() {
		return mNumber;
	}

	/** The contact's display name, or "" when the number is not in the contacts. */
	public synchronized String getName() {
		if (!mLoaded) {
			mName = lookupName(mNumber);
			mLoaded = true;
		}
		return mName;
	}

	public boolean existsInDatabase() {
		return !TextUtils.isEmpty(getName());
	}

	/** Forgets the name, so the next getName() reads the contacts again. */
	public synchronized void invalidate() {
		mLoaded = false;
	}

	private static String lookupName(String number) {
		if (TextUtils.isEmpty(number)) {
			return "";
		}
		Cursor cursor = null;
		try {
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			cursor = ServiceLocator.getInstance().getContext().getContentResolver()
					.query(uri, new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String name = cursor.getString(0);
				return name == null ? "" : name;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}
}
