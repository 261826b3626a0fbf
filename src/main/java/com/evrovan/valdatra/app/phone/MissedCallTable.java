package com.evrovan.valdatra.app.phone;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;

public class MissedCallTable extends BaseDatabase {
	
	public MissedCallTable(DatabaseProvider database) {
		super(database);
		String sql = "CREATE TABLE IF NOT EXISTS misscall(_id INTEGER PRIMARY KEY," +
				"number TEXT,time INTEGER,duration TEXT,mark TEXT)";
		execute(sql);
	}
	
	public long insertMissedCall(final String number, final long time, final long duration) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("time", time);
		// Stored in whole seconds, truncated: 2999 ms becomes 2.
		values.put("duration", duration / 1000);
		values.put("mark", "");
		return database.insert("misscall", "_id", values);
	}
	
	public long queryMissedCallDuration(final String number, final long time) {
		long duration = -1;
		// 时间在 200 毫秒以内即视为同一通电话
		String sql = " select time,duration from misscall where number = ? ";
		Cursor c = null;
		try {
			c = database.rawQuery(sql, new String[] { number });
			while (c.moveToNext()) {
				long t = c.getLong(0);
				// The first matching row wins. The method returns -1 if no row matches or the
				// query fails.
				if (Math.abs(t - time) < 200) {
					duration = c.getLong(1);
					break;
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
				c = null;
			}
		}
		return duration;
	}
}
