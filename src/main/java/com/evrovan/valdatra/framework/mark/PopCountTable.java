/*
 * Keeps a per-number pop counter in the mini_mark_pop2 SQLite table, which is created on
 * construction if absent. Reads return 0 for unknown numbers. Increments update an existing row or
 * insert a new one at 1, first clearing the whole table once it holds maxRows rows.
 */
package com.evrovan.valdatra.framework.mark;

import android.provider.BaseColumns;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;

public class PopCountTable extends BaseDatabase implements BaseColumns {
	private int maxRows;

	public PopCountTable(DatabaseProvider database, int maxRows) {
		super(database);
		String createSql = "CREATE TABLE IF NOT EXISTS " + "mini_mark_pop2"
				+ "(" + BaseColumns._ID + " INTEGER PRIMARY KEY, "
				+ "num" + " TEXT, "
				+ "poped_count" + " INTEGER "
				+ " )";
		execute(createSql);
		this.maxRows = maxRows;
		
	}

	// Doubles single quotes so the value is safe inside a quoted SQL literal.
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public int getPopCount(String number) {
		String selectSql = String.format(
				"select %s from %s where %s='%s' ", "poped_count",
				"mini_mark_pop2", "num", escape(number));
		return queryIntOrDefault(selectSql, 0);
	}

	/**
	 * Example: a stored 3 becomes 4 via UPDATE, while an unknown number is inserted at 1 with
	 * bound arguments.
	 */
	public void incrementPopCount(String number) {
		int count = getPopCount(number);
		if (count > 0) {
			String updateSql = String.format(
					"UPDATE %s SET %s=%d  WHERE %s='%s'", "mini_mark_pop2",
					"poped_count", (count + 1), "num",
					escape(number));
			execute(updateSql);
		} else {
			trimRows();
			executeWithArgs(String.format("INSERT INTO %s (%s, %s) VALUES (?, ?)",
					"mini_mark_pop2", "num",
					"poped_count"), new Object[] {
					number, (1)
					});
		}
	}

	/**
	 * Not a partial trim: with maxRows 100 and 100 rows, every row is deleted; a delete error is
	 * only printed.
	 */
	private void trimRows() {
		String query = "select count(*) from " + "mini_mark_pop2";
		int count = queryIntOrDefault(query, 0);
		if (count < maxRows)
			return;
		try {
			database.execSQL("delete from " + "mini_mark_pop2");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
