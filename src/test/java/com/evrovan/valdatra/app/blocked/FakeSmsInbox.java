package com.evrovan.valdatra.app.blocked;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Test stand-in for the system SMS provider (authority "sms"), in memory: content://sms/inbox reads
 * the received messages, content://sms/conversations/{thread} deletes within a thread.
 */
public class FakeSmsInbox extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
				+ " person INTEGER, body TEXT, date INTEGER, type INTEGER DEFAULT 1, read INTEGER DEFAULT 0)");
		return true;
	}

	private String where(Uri uri, String selection) {
		List<String> path = uri.getPathSegments();
		String own = null;
		if (path.size() == 1 && "inbox".equals(path.get(0))) {
			own = "type=1";
		} else if (path.size() == 2 && "conversations".equals(path.get(0))) {
			own = "thread_id=" + Long.parseLong(path.get(1));
		}
		if (own == null) {
			return selection;
		}
		return selection == null ? own : own + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query("sms", projection, where(uri, selection), args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(db.insert("sms", null, values)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("sms", where(uri, selection), args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("sms", values, where(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
