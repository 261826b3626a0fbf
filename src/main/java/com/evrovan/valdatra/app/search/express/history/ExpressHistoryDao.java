/*
 * Stores parcel-tracking lookups in one SQLite table keyed by tracking number, through a lazily
 * created shared instance that creates the table when it is first built. Writes go through
 * upsertRecord or saveRecord: the row for the number is read first, updated only when a supplied
 * non-null field differs, and inserted when absent. Both paths build their columns with
 * toContentValues and stamp notifydate with the current time. Reads return either a raw cursor of
 * recent rows or a single ExpressRecord built by CURSOR_MAPPER, with each database call made
 * inside synchronized(this).
 */
package com.evrovan.valdatra.app.search.express.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.Locale;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.locator.ServiceLocator;

public class ExpressHistoryDao extends BaseDatabase {
	
	private static final String CREATE_TABLE_SQL = String.format(
			"CREATE TABLE IF NOT EXISTS %s (" +
			"%s INTEGER PRIMARY KEY, " +
			"%s TEXT, " +
			"%s TEXT, " +
			"%s TEXT, " +
			"%s TEXT, " +
			"%s INTEGER, " +
			"%s TEXT, " +
			"%s TEXT, " +
			"%s TEXT, " +
			"%s TEXT)",
			"expresshistory",
			"_id",
			"name",
			"number",
			"company_code",
			"company",
			"status",
			"statusinfo",
			"status_detail",
			"notifydate",
			"express_additional");
	
	/**
	 * The doubled %% becomes a single %s after this format, so the result still has one quoted
	 * placeholder, which queryByNumber and findByNumber fill with the escaped number.
	 */
	private static final String QUERY_BY_NUMBER_SQL = String.format(
			"select * from %s where %s='%%s'",
			"expresshistory",
			"number");
	
	private static ExpressHistoryDao instance = null;
	
	public static synchronized ExpressHistoryDao getInstance() {
		if (instance == null) {
			instance = new ExpressHistoryDao();
		}
		
		return instance;
	}
	
	/**
	 * CREATE TABLE IF NOT EXISTS has no effect when the table already exists, so building the
	 * instance on an existing database keeps its rows.
	 */
	private ExpressHistoryDao() {
		super(ServiceLocator.getInstance().resolve(DatabaseProvider.class));
		createTable();
	}
	
	private void createTable() {
		synchronized (this) {
			execute(CREATE_TABLE_SQL);
		}
	}
	
	/**
	 * Keeps every row whose status is not 3, plus status-3 rows whose notifydate is newer than now
	 * minus 120 hours (120*60*60*1000 = 432,000,000 ms, five days), newest _id first.
	 */
	private String buildRecentQuery() {
		String where = String.format(Locale.US,
				"%s <> %d  or ( %s = %d and %s > %s )",
				"status", 3,
				"status", 3,
				"notifydate",
				String.valueOf(System.currentTimeMillis() - 120 * 60 * 60 * 1000));
		return String.format(Locale.getDefault(),
				"select * from %s where %s order by %s desc",
				"expresshistory", where, "_id");
	}
	
	// 转义单引号，避免号码内容破坏拼接的SQL语句
	private static String escapeSql(String value) {
		// Example: a number A'1 becomes A''1; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Updates every row with this number. Null fields, and a status outside -1..6, are left out of
	 * the values, so those columns keep their stored content, while notifydate is always reset to
	 * now.
	 */
	public void updateRecord(String name, String number, String companyCode, String company, Integer status, String statusInfo, String statusDetail) {
		synchronized (this) {
			ContentValues values = toContentValues(name, number, companyCode, company, status, statusInfo, statusDetail, String.valueOf(System.currentTimeMillis()));
			database.update("expresshistory", values, "number" + " = '" + escapeSql(number) +"'", null);
		}
	}
	
	public void insertRecord(String name, String number, String companyCode, String company, Integer status, String statusInfo, String statusDetail) {
		synchronized (this) {
			ContentValues values = toContentValues(name, number, companyCode, company, status, statusInfo, statusDetail, String.valueOf(System.currentTimeMillis()));
			database.insert("expresshistory", null, values);
		}
	}
	
	/**
	 * A null record is ignored; otherwise its statusInfo and statusDetail are stored exactly as
	 * the record holds them.
	 */
	public void saveRecord(ExpressRecord record) {
		if (record != null) {
			upsertRecord(record.getName(), record.getNumber(), record.getCompanyCode(), record.getCompany(), record.getStatus(), record.getStatusInfo(), record.getStatusDetail());
		}
	}
	
	/**
	 * When a row exists, it is updated only if isChanged finds a difference; otherwise the row and
	 * its notifydate are left alone. When no row exists, or the query failed and returned null, a
	 * new row is inserted. The cursor is closed before any write, and the isClosed checks stop it
	 * from being closed twice.
	 */
	public void upsertRecord(String name, String number, String companyCode, String company, Integer status, String statusInfo, String statusDetail) {
		Cursor cursor = queryByNumber(number);
		
		if (hasRows(cursor)) {
			if (isChanged(cursor, name, companyCode, company, status, statusInfo, statusDetail)) {
				cursor.close();
				updateRecord(name, number, companyCode, company, status, statusInfo, statusDetail);
			}
			if (cursor != null && !cursor.isClosed()) {cursor.close();}
		} else {
			if (cursor != null && !cursor.isClosed()) {cursor.close();}
			insertRecord(name, number, companyCode, company, status, statusInfo, statusDetail);
		}
	}
	
	/**
	 * Compares against the first matching row and skips every null argument, so passing only
	 * status 2 for a row with status 2 returns false. A missing or closed cursor counts as
	 * unchanged.
	 */
	private boolean isChanged(Cursor cursor, String name, String companyCode, String company, Integer status, String statusInfo, String statusDetail) {
		boolean isChanged = true;
		if (cursor != null && !cursor.isClosed()) {
			cursor.moveToFirst();
			isChanged = (name != null && !TextUtils.equals(name, cursor.getString(cursor.getColumnIndex("name")))) ||
						(companyCode != null && !TextUtils.equals(companyCode, cursor.getString(cursor.getColumnIndex("company_code")))) ||
						(company != null && !TextUtils.equals(company, cursor.getString(cursor.getColumnIndex("company")))) ||
						(status != null && status != cursor.getInt(cursor.getColumnIndex("status"))) ||
						(statusInfo != null && !TextUtils.equals(statusInfo, cursor.getString(cursor.getColumnIndex("statusinfo")))) ||
						(statusDetail != null && !TextUtils.equals(statusDetail, cursor.getString(cursor.getColumnIndex("status_detail"))));
		} else {
			isChanged = false;
		}
		return isChanged;
	}
	
	private boolean hasRows(Cursor cursor) {
		return cursor != null && !cursor.isClosed() && cursor.getCount() != 0;
	}
	
	/**
	 * Returns null when rawQuery throws, which hasRows treats as no row; the caller must close any
	 * cursor that is returned.
	 */
	private Cursor queryByNumber(String number) {
		Cursor cursor = null;
		try {
			synchronized (this) {
				cursor = database.rawQuery(String.format(QUERY_BY_NUMBER_SQL, escapeSql(number)), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	public void deleteByNumber(String number) {
		synchronized (this) {
			String where = String.format("%s='%s'", "number", escapeSql(number));
			database.delete("expresshistory", where, null);
		}
	}
	
	/**
	 * The caller receives an open cursor and must close it.
	 */
	public Cursor queryRecent() {
		synchronized (this) {
			return database.rawQuery(buildRecentQuery(), null);
		}
	}
	
	/**
	 * Uses the seven-argument constructor, so statusInfo comes from its stored column rather than
	 * from parsing status_detail. That constructor takes number before name, and _id and
	 * notifydate are not read.
	 */
	private static BaseDatabase.RowMapper CURSOR_MAPPER = new RowMapper() {
		
		@Override
		public Object map(Cursor cursor) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String number = cursor.getString(cursor.getColumnIndex("number"));
			String companyCode = cursor.getString(cursor.getColumnIndex("company_code"));
			String company = cursor.getString(cursor.getColumnIndex("company"));
			Integer status = cursor.getInt(cursor.getColumnIndex("status"));
			String statusInfo = cursor.getString(cursor.getColumnIndex("statusinfo"));
			String statusDetail = cursor.getString(cursor.getColumnIndex("status_detail"));

			return new ExpressRecord(number, name, companyCode, company, status, statusInfo, statusDetail);
		}
	};
	
	/**
	 * A null result from queryFirst, or one that is not an ExpressRecord, becomes null.
	 */
	public ExpressRecord findByNumber(String number) {
		synchronized (this) {
			String sql = String.format(QUERY_BY_NUMBER_SQL, escapeSql(number));
			Object result = queryFirst(sql, CURSOR_MAPPER);
			
			if (result instanceof ExpressRecord) {
				return (ExpressRecord)result;
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Null values are skipped so that an update does not overwrite existing columns. A status is
	 * kept only within -1..6: for example, 7 is dropped while -1 and 0 are stored.
	 */
	private ContentValues toContentValues(String name, String number, String companyCode, String company, Integer status, String statusInfo, String statusDetail, String notifyDate) {
		ContentValues values = new ContentValues();
		if (name != null) {values.put("name", name);}
		if (number != null) {values.put("number", number);}
		if (companyCode != null) {values.put("company_code", companyCode);}
		if (company != null) {values.put("company", company);}
		if (status != null && status >= -1 && status <= 6) {values.put("status", status);}
		if (statusInfo != null) {values.put("statusinfo", statusInfo);}
		if (statusDetail != null) {values.put("status_detail", statusDetail);}
		if (notifyDate != null) {values.put("notifydate", notifyDate);}

		return values;
	}
}
