/*
 * Caches caller records in the database table nctableEx, one row per number string, holding flag,
 * type, encoded JSON and the write time. saveInfo queries first, then inserts or updates. Each
 * write also covers the normalized number when it is non-empty and differs, so a lookup by either
 * form finds the row. queryInfo tries the raw number and falls back to the normalized one.
 * Exceptions are caught, so callers see null or no change.
 */
package com.evrovan.valdatra.framework.telephony.callstore;

import android.database.Cursor;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.model.CacheRecord;

/**
 * Cached record store
 * 
 */
class NumberInfoStore extends BaseDatabase {

	/**
	 * These column names must match the insert, the update and the mapper; flag holds the record
	 * priority and type holds its count.
	 */
	private static final String CREATE_TABLE_SQL = String.format("CREATE TABLE IF NOT EXISTS %s ( %s TEXT, %s TEXT, %s INTEGER, %s TEXT,%s INTEGER)", "nctableEx", "number",
			"flag", "type", "json_str", "time");

	public NumberInfoStore(DatabaseProvider provider) {
		super(provider);
		// Runs on each construction; IF NOT EXISTS makes repeated runs harmless.
		this.createTable();
	}

	public void createTable() {
		execute(CREATE_TABLE_SQL);
	}

	private void insertInfo(CacheRecord record) {
		final String number = record.getOwner().getNumber();
		final String altNumber = record.getOwner().getNormalizedNumber();

		String sql = String.format("INSERT INTO %s (%s, %s, %s, %s, %s) VALUES ( ?, ?, ?, ?,?)", "nctableEx", "number", "flag", "type", "json_str", "time");
		long now = System.currentTimeMillis();
		executeWithArgs(sql, new Object[]{number, record.getPriority(), record.getCount(), record.getSubtitle(), now});

		// A second row is written only when the normalized form is non-empty and differs from the
		// number.
		if (!"".equals(altNumber) && !altNumber.equals(number)) {
			executeWithArgs(sql, new Object[]{altNumber, record.getPriority(), record.getCount(), record.getSubtitle(), now});
		}
	}

	private void updateInfo(CacheRecord record) {
		final String number = record.getOwner().getNumber();
		final String altNumber = record.getOwner().getNormalizedNumber();

		String sql = String.format("UPDATE %s SET  %s=?, %s=?, %s=? , %s=? where %s=?", "nctableEx", "flag", "type", "json_str", "time", "number");
		long now = System.currentTimeMillis();
		// Both rows get the same timestamp. An UPDATE on a normalized number that has no row
		// changes nothing, so that row is not created here.
		executeWithArgs(sql, new Object[]{record.getPriority(), record.getCount(), record.getSubtitle(), now, number});

		if (!"".equals(altNumber) && !altNumber.equals(number)) {
			executeWithArgs(sql, new Object[]{record.getPriority(), record.getCount(), record.getSubtitle(), now, altNumber});
		}
	}

	/** Doubles single quotes so the value can be embedded in a quoted SQL literal. */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 同步方法
	 */
	public CacheRecord queryInfo(PhoneNumberInfo phoneHandle) {
		if (phoneHandle == null)
			return null;
		CacheRecord result = null;
		try {
			String number = phoneHandle.getNumber();
			String sql = String.format("SELECT * FROM %s WHERE %s='%s'", "nctableEx", "number", escapeSql(number));
			// queryFirst maps the first matching row; the handle passed in becomes the record's
			// owner.
			Object obj = queryFirst(sql, new NumberInfoMapper(phoneHandle));
			String altNumber = phoneHandle.getNormalizedNumber();
			// The fallback runs only when the first query found nothing and both numbers are
			// non-empty and different.
			if (obj == null && !TextUtils.isEmpty(number) && !TextUtils.isEmpty(altNumber) && !number.equals(altNumber)) {
				sql = String.format("SELECT * FROM %s WHERE %s='%s'", "nctableEx", "number", escapeSql(altNumber));
				obj = queryFirst(sql, new NumberInfoMapper(phoneHandle));
			}
			result = obj == null ? null : (CacheRecord) obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void saveInfo(CacheRecord info) {
		try {
			// The existence check goes through queryInfo, so a row stored only under the
			// normalized number also counts and leads to an update.
			CacheRecord record = queryInfo(info.getOwner());
			if (null == record) {
				insertInfo(info);
			} else {
				updateInfo(info);
			}
		} catch (Exception e) {
		}
	}

	private class NumberInfoMapper implements RowMapper {
		private PhoneNumberInfo handle;

		public NumberInfoMapper(PhoneNumberInfo handle) {
			this.handle = handle;
		}

		@Override
		public Object map(Cursor cursor) {
			// Mirrors insertInfo: flag goes back to priority, type to count and json_str to
			// subtitle, while the write time in milliseconds goes into duration.
			int flag = cursor.getInt(cursor.getColumnIndexOrThrow("flag"));
			int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
			String jsonStr = cursor.getString(cursor.getColumnIndexOrThrow("json_str"));
			long time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
			CacheRecord info = new CacheRecord(handle);
			info.setPriority(flag);
			info.setCount(type);
			info.setSubtitle(jsonStr);
			info.duration = time;
			return info;
		}
	}
}
