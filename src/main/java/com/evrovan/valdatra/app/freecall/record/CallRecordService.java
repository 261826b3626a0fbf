package com.evrovan.valdatra.app.freecall.record;

import android.content.ContentValues;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;

/**
 * The free calls made and received, one row each in the table freecall_record: the number, the
 * kind (1 incoming, 2 outgoing, 3 incoming that failed), when the call started on the phone and
 * on the server.
 */
public class CallRecordService extends BaseDatabase {

	public CallRecordService(DatabaseProvider database) {
		super(database);
		execute("CREATE TABLE IF NOT EXISTS freecall_record(_id INTEGER PRIMARY KEY,"
				+ "number TEXT,type INTEGER,start_time INTEGER,server_time INTEGER)");
	}

	/** Stores a new record; its id, to update it later. */
	public String addRecord(String number, int type, long startTime, long serverTime) {
		return String.valueOf(database.insert("freecall_record", null,
				values(number, type, startTime, serverTime)));
	}

	public void updateRecord(String id, String number, int type, long startTime, long serverTime) {
		database.update("freecall_record", values(number, type, startTime, serverTime), "_id = ?",
				new String[] { id });
	}

	private static ContentValues values(String number, int type, long startTime, long serverTime) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("type", type);
		values.put("start_time", startTime);
		values.put("server_time", serverTime);
		return values;
	}
}
