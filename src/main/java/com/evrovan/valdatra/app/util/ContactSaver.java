package com.evrovan.valdatra.app.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/** Saves a number to the system contacts: as a new contact, or as one more number of an existing one. */
public class ContactSaver {

	/** Creates a contact without an account, with {@code name} and the mobile number {@code number}. */
	public static void saveContact(Context context, String name, String number)
			throws RemoteException, OperationApplicationException {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null)
				.build());
		operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, number)
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
				.build());
		operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name)
				.build());
		context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
	}

	/**
	 * Adds {@code number} to the contact named {@code name} whose number {@code contactNumber} is
	 * (the two compared without spaces, one ending with the other).
	 */
	public static void updateContact(Context context, String name, String contactNumber, String number) {
		Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data.RAW_CONTACT_ID, Data.DATA1 },
				ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[] { name }, null);
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String phone = cursor.getString(1);
				if (TextUtils.isEmpty(phone)) {
					continue;
				}
				phone = phone.replaceAll(" ", "");
				if (contactNumber.endsWith(phone) || phone.endsWith(contactNumber)) {
					ContentValues values = new ContentValues();
					values.put(Data.RAW_CONTACT_ID, cursor.getLong(0));
					values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
					values.put(Phone.NUMBER, number);
					values.put(Phone.TYPE, Phone.TYPE_MOBILE);
					context.getContentResolver().insert(Data.CONTENT_URI, values);
					return;
				}
			}
		} finally {
			cursor.close();
		}
	}

	/** Deletes the contact with the id {@code contactId} (all its raw contacts). */
	public static void deleteContact(Context context, String contactId) {
		context.getContentResolver().delete(RawContacts.CONTENT_URI,
				RawContacts.CONTACT_ID + "=?", new String[] { contactId });
	}

	/**
	 * Creates a contact without an account: name, company and photo when given, and each non-empty
	 * number of {@code numbers} with the type at the same index of {@code types}. Returns the new raw
	 * contact's id, or -1 when the contacts provider refuses the insert.
	 */
	public static long insertContact(Context context, String name, String company, Bitmap photo,
			String[] numbers, int[] types) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null)
				.build());
		operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name)
				.build());
		if (!TextUtils.isEmpty(company)) {
			operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
					.withValue(Organization.COMPANY, company)
					.build());
		}
		if (photo != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
					.withValue(Photo.PHOTO, out.toByteArray())
					.build());
		}
		for (int i = 0; i < numbers.length; i++) {
			if (TextUtils.isEmpty(numbers[i])) {
				continue;
			}
			operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, numbers[i])
					.withValue(Phone.TYPE, types[i])
					.build());
		}
		try {
			ContentProviderResult[] results = context.getContentResolver()
					.applyBatch(ContactsContract.AUTHORITY, operations);
			return ContentUris.parseId(results[0].uri);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** The id of the contact that the raw contact {@code rawContactId} belongs to, or null. */
	public static String getContactIdByRawId(Context context, String rawContactId) {
		Cursor cursor = context.getContentResolver().query(RawContacts.CONTENT_URI,
				new String[] { RawContacts.CONTACT_ID }, RawContacts._ID + "=?",
				new String[] { rawContactId }, null);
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
