/*
 * Stores filter entries as BlacklistEntry rows in the whitelistEx table, which is where
 * PhoneFilterManager reads its rules from. Rows have the same seven columns as the blacklist
 * table. save is an upsert keyed by phone number that falls back to an update by _id, and listAll
 * returns rows newest first.
 */
package com.evrovan.valdatra.framework.phonefilter;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;

import java.util.ArrayList;

public class WhitelistExDao extends BaseDatabase implements BaseColumns {

	public WhitelistExDao(DatabaseProvider database) {
		super(database);
		createTable();
	}

	/**
	 * Reads columns by name, so the column order in the table does not matter.
	 */
	private static BlacklistEntry fromCursor(Cursor cur) {
		BlacklistEntry entry = new BlacklistEntry(cur.getInt(cur
				.getColumnIndex(_ID)), cur.getString(cur
				.getColumnIndex("phone_number")), cur.getString(cur
				.getColumnIndex("phone_name")), cur.getString(cur
				.getColumnIndex("phone_mark")), cur.getInt(cur
				.getColumnIndex("blocked_type")), cur.getLong(cur
				.getColumnIndex("time")), cur.getString(cur
				.getColumnIndex("remark")));
		return entry;
	}

	// Doubles single quotes so the value can be placed inside a quoted SQL literal.
	private static String escape(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	protected void createTable() {
		execute("CREATE TABLE IF NOT EXISTS whitelistEx(_id INTEGER PRIMARY KEY,"
						+ "phone_number TEXT," + "phone_name TEXT,"
						+ "phone_mark TEXT," + "blocked_type INTEGER, "
						+ "time INTEGER, " + "remark TEXT " + ")");
	}

	public int count() {
		String sql = "SELECT COUNT(" + _ID + ") FROM whitelistEx";
		return queryInt(sql);
	}

	/**
	 * Returns the first row with that number, or null.
	 */
	public BlacklistEntry findByPhone(String phone) {
		String sql = String.format("SELECT * FROM %s WHERE %s='%s'",
				"whitelistEx", "phone_number", escape(phone));
		Object entry = this.queryFirst(sql, rowMapper);
		return null == entry ? null : (BlacklistEntry) entry;
	}

	/**
	 * Copies the stored id into the caller's entry before calling update, because update matches
	 * on _id.
	 */
	public void save(BlacklistEntry entry) {
		BlacklistEntry existingEntry = findByPhone(entry.phoneNumber);
		if (existingEntry == null) {
			insert(entry);
		} else {
			entry.id = existingEntry.id;
			update(entry);
		}
	}

	/**
	 * _id is left out so SQLite assigns it; entry.id stays as it was.
	 */
	protected void insert(BlacklistEntry entry) {
		String sql = "INSERT INTO "
				+ "%s"
				+ " ("
				+ "%s"
				+ ", "
				+ "%s"
				+ ", "
				+ "%s"
				+ ", "
				+ "%s"
				+ ", "
				+ "%s"
				+ ", "
				+ "%s"
				+ ") VALUES (?, ?, ?, ?, ?, ?)";

		sql = String.format(sql, "whitelistEx", "phone_number", "phone_name",
				"phone_mark", "blocked_type", "time", "remark");

		this.executeWithArgs(sql, new Object[] { entry.phoneNumber, entry.phoneName, entry.phoneMark,
				entry.blockedType, entry.time, entry.remark });
	}

	/**
	 * Deletes every row with that number.
	 */
	public void deleteByPhone(String phone) {
		String sql = String.format("DELETE FROM %s WHERE %s='%s'",
				"whitelistEx", "phone_number", escape(phone));
		execute(sql);
	}

	/**
	 * Arguments follow the SET order with id last; phone_number is rewritten too, so changing the
	 * number keeps the same row.
	 */
	public void update(BlacklistEntry entry) {
		String sql = "UPDATE %s SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=?"
				+ " WHERE " + " %s=?";
		sql = String
				.format(sql, "whitelistEx", "phone_mark", "blocked_type",
						"time", "remark", "phone_name", "phone_number", _ID);

		this.executeWithArgs(sql, new Object[] { entry.phoneMark, entry.blockedType, entry.time,
				entry.remark, entry.phoneName, entry.phoneNumber, entry.id });
	}

	/**
	 * Ordered by time, descending; an empty table gives an empty list.
	 */
	public ArrayList<BlacklistEntry> listAll() {
		String sql = String.format("SELECT * FROM %s ORDER BY %s %s",
				"whitelistEx", "time", "DESC");

		ArrayList<BlacklistEntry> entries = new ArrayList<BlacklistEntry>();
		queryList(sql, entries, rowMapper);
		return entries;
	}

	/**
	 * Public and static, so other code can map whitelistEx rows through it.
	 */
	public static RowMapper rowMapper = new RowMapper() {

		@Override
		public Object map(Cursor cur) {
			return fromCursor(cur);
		}
	};
}
