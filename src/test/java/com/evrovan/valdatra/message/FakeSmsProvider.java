package com.evrovan.valdatra.message;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Test stand-in for the system SMS provider (authority "sms"), in memory: content://sms,
 * content://sms/{id} and content://sms/conversations/{thread}; a stored message gets the thread of
 * its address, as the real provider gives it. Registered under "mms-sms" too, it answers the thread list
 * (conversations), the thread of a recipient (threadID) and the thread recipients (canonical-addresses, one per thread, under the thread's id).
 */
public class FakeSmsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
				+ " body TEXT, date INTEGER, read INTEGER DEFAULT 0, type INTEGER, status INTEGER DEFAULT -1,"
				+ " locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, protocol INTEGER DEFAULT 0, subject TEXT,"
				+ " seen INTEGER DEFAULT 0)");
		return true;
	}

	private static final String THREADS = "(SELECT thread_id AS _id, thread_id AS recipient_ids, MAX(date) AS date,"
			+ " COUNT(*) AS message_count, body AS snippet, 0 AS snippet_cs, MIN(read) AS read, 0 AS has_attachment,"
			+ " 0 AS type, 0 AS error FROM sms GROUP BY thread_id)";
	private static final String RECIPIENTS = "(SELECT thread_id AS _id, address FROM sms GROUP BY thread_id)";

	private static final List<String> BOXES = java.util.Arrays.asList("", "inbox", "sent", "draft", "outbox");

	private String where(Uri uri, String selection) {
		List<String> path = uri.getPathSegments();
		// the system provider wraps the caller's selection in brackets, which the app's queries close early
		selection = selection == null ? null : "(" + selection + ")";
		String own = null;
		int box = path.size() == 1 ? BOXES.indexOf(path.get(0)) : -1;
		if (box > 0) {
			own = "type=" + box;
		} else if (path.size() == 1) {
			own = "_id=" + Long.parseLong(path.get(0));
		} else if (path.size() == 2 && "conversations".equals(path.get(0))) {
			own = "thread_id=" + Long.parseLong(path.get(1));
		}
		if (own == null) {
			return selection;
		}
		return selection == null ? own : own + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		Cursor cursor;
		if ("mms-sms".equals(uri.getAuthority()) && uri.getPathSegments().contains("threadID")) {
			cursor = db.rawQuery("SELECT IFNULL((SELECT thread_id FROM sms WHERE address=?),"
					+ " (SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms)) AS _id", new String[] { uri.getQueryParameter("recipient") });
		} else if ("mms-sms".equals(uri.getAuthority())) {
			String table = uri.getPathSegments().contains("conversations") ? THREADS : RECIPIENTS;
			cursor = db.query(table, projection, selection, args, null, null, order);
		} else {
			cursor = db.query("sms", projection, where(uri, selection), args, null, null,
					order == null ? "date ASC" : order);
		}
		cursor.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://sms"));
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!values.containsKey("thread_id")) {
			Cursor cursor = db.rawQuery("SELECT thread_id FROM sms WHERE address=?",
					new String[] { values.getAsString("address") });
			long thread = cursor.moveToFirst() ? cursor.getLong(0) : 0;
			cursor.close();
			if (thread == 0) {
				cursor = db.rawQuery("SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms", null);
				cursor.moveToFirst();
				thread = cursor.getLong(0);
				cursor.close();
			}
			values.put("thread_id", thread);
		}
		long id = db.insert("sms", null, values);
		changed();
		return ContentUris.withAppendedId(Uri.parse("content://sms"), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int count = db.update("sms", values, where(uri, selection), args);
		changed();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int count = db.delete("sms", where(uri, selection), args);
		changed();
		return count;
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(Uri.parse("content://sms"), null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
