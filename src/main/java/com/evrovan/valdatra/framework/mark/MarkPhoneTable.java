/*
 * Stores marked phone numbers in the SQLite table "markphone" and maps its rows to CallLogGroup
 * objects. The constructor runs upgrade, which creates or alters the table according to the
 * provider's version. Rows are keyed by number: saveRow looks a number up and then updates or
 * inserts it. updateItem only updates existing rows. Every number placed into SQL text passes
 * through escape first.
 */
package com.evrovan.valdatra.framework.mark;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;

import java.util.ArrayList;

class MarkPhoneTable extends BaseDatabase {
	/**
	 * Full current schema, run only when the provider version is 0; older databases reach the same
	 * columns through the ALTER steps in upgrade.
	 */
	private static final String CREATE_TABLE_SQL = String
			.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s TEXT, %s TEXT, %s INTEGER DEFAULT 0)",
					"markphone",
					"_id",
					"number",
					"tag",
					"mark",
					"mark_time",
					"mark_type",
					"mark_source",
					"mark_call_time",
					"mark_call_duration",
					"pos");

	/**
	 * Up to five rows whose mark column is 'unmark', the text buildValues writes for unmarked
	 * rows.
	 */
	private static final String QUERY_UNMARKED_LIMIT = String.format(
			"select * from %s where %s='%s' LIMIT 5",
			"markphone", "mark",
			"unmark");
	private static final String QUERY_UNMARKED = String.format(
			"select * from %s where %s='%s'",
			"markphone",
			"mark",
			"unmark");
	private static final String QUERY_ALL = String.format("select * from %s",
			"markphone");
	/**
	 * The doubled percent survives this format as '%s', leaving a slot that findByNumber fills
	 * with the escaped number.
	 */
	private static final String QUERY_BY_NUMBER = String.format(
			"select * from %s where %s='%%s'", "markphone",
			"number");
	private static final String COUNT_ALL = String.format(
			"select count(*) from %s", "markphone");

	private static final String ALTER_ADD_MARK_TYPE = String.format(
			"ALTER TABLE %s ADD %s INTEGER DEFAULT 0",
			"markphone", "mark_type");

	private static final String ALTER_ADD_MARK_SOURCE = String.format(
			"ALTER TABLE %s ADD %s INTEGER DEFAULT 0",
			"markphone", "mark_source");

	private static final String ALTER_ADD_MARK_CALL_TIME = String.format(
			"ALTER TABLE %s ADD %s TEXT",
			"markphone", "mark_call_time");

	private static final String ALTER_ADD_MARK_CALL_DURATION = String.format(
			"ALTER TABLE %s ADD %s TEXT",
			"markphone", "mark_call_duration");

	private static final String ALTER_ADD_POS = String.format(
			"ALTER TABLE %s ADD %s INTEGER DEFAULT 0",
			"markphone", "pos");

	/**
	 * Maps one row to a CallLogGroup. Columns added by later upgrades are read inside a try block,
	 * so a failure there leaves the defaults: "0" for strings and 0 for ints.
	 */
	private static RowMapper CURSOR_MAPPER = new RowMapper() {
		@Override
		public Object map(Cursor cursor) {
			int id = cursor.getInt(cursor
					.getColumnIndex("_id"));
			String number = cursor.getString(cursor
					.getColumnIndex("number"));
			String tag = cursor.getString(cursor
					.getColumnIndex("tag"));
			String time = cursor.getString(cursor
					.getColumnIndex("mark_time"));
			String mark_call_time = "0";
			String mark_call_duration = "0";
			int mark_type = 0;
			int mark_source = 0;
			String mark_time = "0";
			int pos = 0;
			try {
				mark_type = cursor.getInt(cursor.getColumnIndex("mark_type"));
				mark_source = cursor.getInt(cursor.getColumnIndex("mark_source"));
				mark_time = cursor.getString(cursor.getColumnIndex("mark_time"));
				mark_call_time = cursor.getString(cursor.getColumnIndex("mark_call_time"));
				mark_call_duration = cursor.getString(cursor.getColumnIndex("mark_call_duration"));
				pos = cursor.getInt(cursor.getColumnIndex("pos"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean mark = false;
			try {
				// Only the exact text 'marked' gives true; 'unmark', null or anything else gives
				// false.
				mark = "marked".equals(cursor.getString(cursor.getColumnIndex("mark")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return new CallLogGroup(id, number, tag, 
					time, mark_type, mark, mark_source, mark_time, mark_call_time, mark_call_duration, pos);
		}
	};

	/**
	 * Version 0 creates the table. Otherwise each step runs when the version is at or below its
	 * threshold, e.g. version 20 gets mark_type, mark_source, the two call columns and pos, but
	 * not mark_time, and versions above 27 run nothing.
	 */
	protected void upgrade(DatabaseProvider provider) {
		int version = provider.getVersion();
        if (version == 0) {
            execute(CREATE_TABLE_SQL);
        } else {
        	if (version <= 8) {
        		execute("Alter table markphone add mark_time TEXT");
        	}
        	
            if (version <= 22) {
                execute(ALTER_ADD_MARK_TYPE);
            }

            if (version <= 23) {
            	execute(ALTER_ADD_MARK_SOURCE);
            	execute(ALTER_ADD_MARK_CALL_TIME);
            	execute(ALTER_ADD_MARK_CALL_DURATION);
            }

            if (version <= 27) {
                execute(ALTER_ADD_POS);
            }
        }
	}

	public MarkPhoneTable(DatabaseProvider provider) {
		super(provider);
		// This runs on every construction, so the version the provider reports decides which
		// statements execute each time.
		upgrade(provider);
	}

	/**
	 * Always writes the row as marked, whatever the item's own flag is, and only updates a row
	 * that already has this number; it never inserts.
	 */
	public void updateItem(CallLogGroup item) {
		updateRow(item.getNumber(), item.getTag(), true,
				item.getMarkType(), item.getMarkSource(), item.getMarkTime(), item.getMarkCallTime(), item.getMarkCallDuration(), item.getPos());
	}

	/**
	 * A null or empty list does nothing; each item goes through updateItem, so numbers not yet in
	 * the table are not added.
	 */
	public void saveAll(ArrayList<CallLogGroup> items) {
		if (items == null || items.size() == 0) {
			return;
		}
		for (CallLogGroup item : items) {
			updateItem(item);
		}
	}

	protected void updateRow(String number, String tag, boolean marked,
							 int mark_type, int mark_source, String mark_time,
							 String mark_call_time, String mark_call_duration, int pos) {
		ContentValues values = buildValues(number, tag, marked, mark_type, mark_source, mark_time, mark_call_time, mark_call_duration, pos);
		// The escaped number is quoted into the WHERE clause, so every row with that number is
		// updated.
		String where = "number" + " = " + "'" + escape(number)
				+ "'";
		database.update("markphone", values, where, null);
	}

	protected void insertRow(String number, String tag, boolean mark,
							 int mark_type, int mark_source, String mark_time,
							 String mark_call_time, String mark_call_duration, int pos) {
		database.insert("markphone", null,
				buildValues(number, tag, mark, mark_type, mark_source, mark_time, mark_call_time, mark_call_duration, pos));
	}

	protected ContentValues buildValues(String number, String tag, boolean mark,
										int mark_type, int mark_source, String mark_time,
										String mark_call_time, String mark_call_duration, int pos) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("tag", tag);
		values.put("mark",
				mark ? "marked"
						: "unmark");
		values.put("mark_time", mark_time);

		values.put("mark_type", mark_type);
		values.put("mark_source", mark_source);
		values.put("mark_call_time", mark_call_time);
		values.put("mark_call_duration", mark_call_duration);
		values.put("pos", pos);
		return values;
	}

	/**
	 * Unlike updateItem, this keeps the item's own marked flag and inserts the row when the number
	 * is new.
	 */
	public void saveItem(CallLogGroup item) {
		saveRow(item.number, item.tag, item.marked,
				item.markType, item.markSource, item.markTime, item.markCallTime, item.markCallDuration, item.pos);
	}

	public void saveRow(String number, String tag, boolean marked,
						int mark_type, int mark_source, String mark_time,
						String mark_call_time, String mark_call_duration, int pos) {
		// exists runs a full lookup first, and the update or insert follows as a separate
		// statement.
		if (this.exists(number)) {
			updateRow(number, tag, marked,
					mark_type, mark_source, mark_time, mark_call_time, mark_call_duration, pos);
		} else {
			insertRow(number, tag, marked,
					mark_type, mark_source, mark_time, mark_call_time, mark_call_duration, pos);
		}
	}

	public int countAll() {
		return queryInt(COUNT_ALL);
	}

	public void deleteByNumber(String number) {
		database.delete("markphone", String.format("%s='%s'",
				"number", escape(number)), null);
	}

	public ArrayList<CallLogGroup> getUnmarkedSample() {
		ArrayList<CallLogGroup> items = new ArrayList<CallLogGroup>();
		queryList(QUERY_UNMARKED_LIMIT, items, CURSOR_MAPPER);
		// queryList fills the list passed in, so this always returns the list created above,
		// possibly empty.
		return items == null ? null : items;
	}

	public ArrayList<CallLogGroup> getUnmarked() {
		ArrayList<CallLogGroup> items = new ArrayList<CallLogGroup>();
		queryList(QUERY_UNMARKED, items, CURSOR_MAPPER);
		return items == null ? null : items;
	}

	public ArrayList<CallLogGroup> getAll() {
		ArrayList<CallLogGroup> items = new ArrayList<CallLogGroup>();
		queryList(QUERY_ALL, items, CURSOR_MAPPER);
		return items == null ? null : items;
	}

	public CallLogGroup findByNumber(String number) {
		// The result is kept only if it is a CallLogGroup; no row or any other object gives null.
		Object item = queryFirst(String.format(QUERY_BY_NUMBER, escape(number)), CURSOR_MAPPER);
		return item instanceof CallLogGroup ? (CallLogGroup) item : null;
	}

	public boolean exists(String number) {
		return findByNumber(number) == null ? false : true;
	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal.
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
