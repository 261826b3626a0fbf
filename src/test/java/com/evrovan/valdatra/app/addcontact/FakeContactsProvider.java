package com.evrovan.valdatra.app.addcontact;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Test stand-in for the system contacts provider (authority "com.android.contacts"), in memory:
 * raw_contacts and data rows, each raw contact its own contact, with the data rows' display name
 * taken from their raw contact's name row, as the real provider joins it; data/phones are the phone
 * rows. Deleting a raw contact deletes its data.
 */
public class FakeContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_type TEXT, account_name TEXT)");
		db.execSQL("CREATE TRIGGER own_contact AFTER INSERT ON raw_contacts BEGIN"
				+ " UPDATE raw_contacts SET contact_id = NEW._id WHERE _id = NEW._id; END");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
				+ " data1 TEXT, data2 INTEGER, data15 BLOB)");
		db.execSQL("CREATE TRIGGER own_data AFTER DELETE ON raw_contacts BEGIN"
				+ " DELETE FROM data WHERE raw_contact_id = OLD._id; END");
		return true;
	}

	/** A contact with a name and a mobile number; gives its id. */
	public long addContact(String name, String number) {
		ContentValues row = new ContentValues();
		row.putNull("account_type");
		long id = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, row));
		row.clear();
		row.put("raw_contact_id", id);
		row.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		row.put("data1", name);
		insert(ContactsContract.Data.CONTENT_URI, row);
		row.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		row.put("data1", number);
		row.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		insert(ContactsContract.Data.CONTENT_URI, row);
		return id;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String rows = "raw_contacts".equals(table(uri)) ? "raw_contacts"
				: "(SELECT d.*, d.raw_contact_id AS contact_id, n.data1 AS display_name, 0 AS photo_id FROM data d"
				+ " LEFT JOIN data n ON n.raw_contact_id = d.raw_contact_id AND n.mimetype = 'vnd.android.cursor.item/name'"
				+ (uri.getPath().startsWith("/data/phones") ? " WHERE d.mimetype = 'vnd.android.cursor.item/phone_v2'" : "") + ")";
		return db.rawQuery("SELECT " + (projection == null ? "*" : android.text.TextUtils.join(", ", projection))
				+ " FROM " + rows + (selection == null ? "" : " WHERE " + selection)
				+ (order == null ? "" : " ORDER BY " + order), args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
