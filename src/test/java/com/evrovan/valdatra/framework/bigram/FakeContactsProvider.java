package com.evrovan.valdatra.framework.bigram;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts provider for tests: a contact is a name row and a phone row of the data table
 * (mimetype, contact_id, raw_contact_id, display_name, data1: the whole name or the number, data2:
 * the given name or the phone type, data3: the family name); the phones are data/phones. A query
 * gets the columns it asks for, of the rows that match a "column=?" selection; other tables are
 * empty.
 */
public class FakeContactsProvider extends ContentProvider {
	private final List<ContentValues> rows = new ArrayList<ContentValues>();

	public void addContact(long contactId, String familyName, String givenName, String number) {
		String name = familyName + givenName;
		rows.add(row(contactId, name, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name, givenName, familyName));
		rows.add(row(contactId, name, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number, "2", null));
	}

	private ContentValues row(long contactId, String name, String mimeType, String data1, String data2, String data3) {
		ContentValues row = new ContentValues();
		row.put("_id", rows.size() + 1);
		row.put("mimetype", mimeType);
		row.put("contact_id", contactId);
		row.put("raw_contact_id", contactId);
		row.put("display_name", name);
		row.put("photo_id", 0);
		row.put("data1", data1);
		row.put("data2", data2);
		row.put("data3", data3);
		return row;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		String path = uri.getPath();
		if (!path.startsWith("/data")) {
			return cursor;
		}
		String column = selection != null && selection.endsWith("=?") ? selection.substring(0, selection.length() - 2) : null;
		for (ContentValues row : rows) {
			boolean phone = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(row.get("mimetype"));
			if (path.startsWith("/data/phones") && !phone
					|| column != null && !String.valueOf(row.get(column)).equals(selectionArgs[0])) {
				continue;
			}
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
