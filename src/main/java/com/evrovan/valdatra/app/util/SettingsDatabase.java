/*
 * Stores integer settings in a SQLite table named setting, keyed by the option column with the
 * value in flag. Reads query the key and fall back to the caller's default. Writes first read the
 * key with Integer.MIN_VALUE as a sentinel, then update the existing row or insert a new one.
 */
package com.evrovan.valdatra.app.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;

public class SettingsDatabase extends BaseDatabase implements BaseColumns,
		CounterStore {
	public SettingsDatabase(DatabaseProvider databaseProvider) {
		super(databaseProvider);
		execute("CREATE TABLE IF NOT EXISTS setting(_id INTEGER PRIMARY KEY,option TEXT,flag INTEGER,mark TEXT)");
	}
	@Override
	public int getInt(String key, int defaultValue) {
		Cursor cursor = null;
		try {
			
			cursor = database.query(true, "setting",new String[]{"flag"},
					"option = ?", new String[]{key}, null, null, null, null);
			if (cursor != null) {
				// Only the first matching row is read, and query errors are swallowed so the
				// default is returned.
				if (cursor.moveToPosition(0)) {
					defaultValue = cursor.getInt(0);
				}
			}
		} catch (Exception exception) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return defaultValue;
	}
	private void updateFlag(String key, int flag) {
		try {
			ContentValues values = new ContentValues();
			values.put("flag", flag);
			String where = "option = ?";
			database.update("setting", values, where, new String[]{key});
		} catch (Exception exception) {
			
		}

	}
	@Override
	public void putInt(String key, int value) {
		// A stored value equal to Integer.MIN_VALUE reads as absent here, so writing that key
		// again inserts a further row instead of updating.
		int oldValue = getInt(key, Integer.MIN_VALUE);
		if (oldValue != Integer.MIN_VALUE) {
			updateFlag(key, value);
		} else {
			insertSetting(key, value);
		}
	}
	private void insertSetting(String key, int flag) {
		ContentValues values = new ContentValues();
		values.put("option", key);
		values.put("flag", flag);
		values.put("mark","");
		database.insert("setting", _ID, values);
	}
}
