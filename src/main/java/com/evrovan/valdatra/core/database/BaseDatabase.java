/*
 * Runs raw SQL against an SQLite handle, taken from a DatabaseProvider or passed in directly, and
 * turns result rows into values. The query helpers all end in iterateQuery, which opens a cursor,
 * walks it with iterateCursor and hands each row to a RowHandler. The built-in rowCollector maps
 * rows through a RowMapper into a list. queryFirst takes the first element of that list, and the
 * typed int and string helpers fall back to a default when there is none.
 */
package com.evrovan.valdatra.core.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * the base database class.
 */
public abstract class BaseDatabase {
	/**
	 * provides methods to access database.
	 */
	protected SQLiteDatabase database;
	
	/**
	 * The handle is read once, at construction; a null handle makes queries return -1 or their
	 * default value.
	 */
	public BaseDatabase(DatabaseProvider provider) {
		this.database = provider.getDatabase();
	}
	
	public BaseDatabase(SQLiteDatabase database) {
		this.database = database;
	}
	
	public interface RowMapper {
		Object map(Cursor cursor);
	}
	
	public int queryInt(String sql) {
		return queryIntOrZero(sql);
	}
	
	public int queryIntOrDefault(String sql, int defaultValue) {
		Object value = queryFirst(sql, new RowMapper() {
			public Object map(Cursor cursor) {
				return cursor.getInt(0);
			}
		});
		
		// Mapped values are boxed ints and never null, so null here means no row came back or the
		// query failed; for example, an empty result with defaultValue 5 returns 5.
		return value != null ? (Integer) value : defaultValue;
	}
	
	public int queryIntOrZero(String sql) {
		return queryIntOrDefault(sql, 0);
	}
	
	public String queryStringOrDefault(String sql, String defaultValue) {
		Object value = queryFirst(sql, new RowMapper() {
			public Object map(Cursor cursor) {
				return cursor.getString(0);
			}
		});
		
		// rowCollector drops rows whose mapped string is null, so a first-column SQL NULL also
		// yields defaultValue.
		return value != null ? (String) value : defaultValue;
	}
	
	public String queryString(String sql) {
		return queryStringOrDefault(sql, null);
	}
	
	public Object queryFirst(String sql, RowMapper mapper) {
		List<Object> list = new ArrayList<Object>();
		queryList(sql, list, mapper);
		
		// Every row is mapped and kept, and only the first non-null mapping is returned.
		return list.size() > 0 ? list.get(0) : null;
	}
	
	public void queryList(String sql, List<?> list, RowMapper mapper) {
		iterateQuery(sql, rowCollector, mapper, list);
	}

	private static final RowHandler rowCollector = new RowHandler() {
		@SuppressWarnings("unchecked")
		public boolean handle(Cursor cursor, Object mapper, Object bucket) {
			Object obj = ((RowMapper) mapper).map(cursor);
			if (obj != null) {
				((List<Object>) bucket).add(obj);
			}
			// Returning false keeps the cursor walk going, so every row is collected.
			return false;
		}
	};
	
	public interface RowHandler {
		/**
		 * Handles one row of database query result.
		 * 
		 * @param cursor
		 * @param mapper 
		 * @param bucket where objects are accumulated
		 * @return whether to break query
		 */
		boolean handle(Cursor cursor, Object mapper, Object bucket);
	}
	
	/**
	 * 执行sql语句，处理查询返回结果集合。
	 * @param sql 查询语句
	 * @param rowHandler 回调函数
	 * @param mapper
	 * @param bucket
	 * @return 如果sql语句执行错误，返回-1。否则返回处理的数据行数。
	 */
	public int iterateQuery(String sql, RowHandler rowHandler, Object mapper, Object bucket) {
		Cursor cursor = null;
		int ret = -1;

		try {
			if (database != null) {
				cursor = database.rawQuery(sql, null);
				// ret stays -1 if there is no database or the query throws, and the finally block
				// closes the cursor either way.
				ret = iterateCursor(cursor, rowHandler, mapper, bucket);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return ret;
	}

	public static int iterateCursor(Cursor cursor, RowHandler rowHandler, Object mapper, Object bucket) {
		if (cursor == null || rowHandler == null) {
			return -1;
		}
		
		int record_count = 0;
		// The count includes the row on which the handler asked to stop, so stopping on the third
		// row returns 3.
		while(cursor.moveToNext()) {
			record_count += 1;
			if (rowHandler.handle(cursor, mapper, bucket)) {
				break;
			}
		}
		return record_count;
	}
	
	/**
	 * 执行sql语句。
	 * 
	 * @param sql sql语句
	 */
	public void execute(String sql) {
		try {
			// Needs a non-null database; SQL errors are only printed, so callers get no sign of
			// failure.
			database.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void executeWithArgs(String sql, Object[] args) {
		try {
			database.execSQL(sql, args);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
