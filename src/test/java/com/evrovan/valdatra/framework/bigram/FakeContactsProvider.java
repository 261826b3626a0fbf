package com.evrovan.valdatra.framework.bigram;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts provider for tests: one table of phone rows (contact_id, display_name, the number
 * as data1, photo_id); a query gets the columns it asks for, of the rows that match a "column=?" selection.
 */
public class FakeContactsProvider extends ContentProvider {
	private final List<ContentValues> rows = new ArrayList<ContentValues>();

	public void addPhone(long contactId, String name, String number) {
		ContentValues row = new ContentValues();
		row.put("contact_id", contactId);
		row.put("display_name", name);
		row.put("data1", number);
		row.put("photo_id", 0);
		rows.add(row);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		String column = selection != null && selection.endsWith("=?") ? selection.substring(0, selection.length() - 2) : null;
		for (ContentValues row : rows) {
			if (column != null && !String.valueOf(row.get(column)).equals(selectionArgs[0])) {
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
