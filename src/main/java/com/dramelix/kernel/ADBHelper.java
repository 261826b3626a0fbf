/*
 * Reads recognition rules from an existing SQLite database and feeds them row by row into the
 * helper given at construction. Each Get method runs one query and returns an open cursor. The
 * Load methods walk those cursors and nest, with the main and common loads each calling their
 * child load once per row. Every nested load sits between an Add call and its matching Push on the
 * helper, so children arrive after their parent is opened and before it is closed.
 */
package com.dramelix.kernel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dramelix.util.Logger2;

public class ADBHelper extends SQLiteOpenHelper {

	private static final String TABLE_MAIN = "maintable";

	/**
	 * Never null-checked: a null helper makes each Load stop at its first row, with the exception
	 * logged.
	 */
	ContentRecognHelper helper;

	public ADBHelper(Context context, String name, ContentRecognHelper helper,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.helper = helper;
	}

	/**
	 * No tables are created here, so the queries only work when the database file already holds
	 * them; a missing table makes rawQuery throw, which the Load methods catch and log.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Each cursor returned by the Get methods stays open until the caller closes it; rows here
	 * come in ascending nIndex.
	 */
	public Cursor GetMainTable() {
		String sql = "select * from " + TABLE_MAIN + " order by nIndex asc";
		return getReadableDatabase().rawQuery(sql, null);
	}

	/**
	 * nRType is bound as a string argument, so 5 becomes "5".
	 */
	public Cursor GetRuleTable(int nRType) {
		String sql = "select * from mainruletable where nRType = ? " + " order by nPriority asc";
		return getReadableDatabase().rawQuery(sql,
				new String[] { Integer.toString(nRType) });
	}

	public Cursor GetSubRuleTable(int nMainRuleID) {
		String sql = "select * from subruletable where nMainRuleID = ?";
		return getReadableDatabase().rawQuery(sql,
				new String[] { Integer.toString(nMainRuleID) });
	}

	public Cursor GetCommonRecognTable() {
		String sql = "select * from commonrecogntable";
		return getReadableDatabase().rawQuery(sql, null);
	}

	public Cursor GetSubCommonRecognTable(int nCommonRecognID) {
		String sql = "select * from commonsubrecogntable where "
				+ "nCommonrecognID = ?";
		return getReadableDatabase().rawQuery(sql,
				new String[] { Integer.toString(nCommonRecognID) });
	}

	public Cursor GetPrecognTable() {
		String sql = "select * from prerecogntable";
		return getReadableDatabase().rawQuery(sql, null);
	}

	/**
	 * Columns are read by position because the query selects *, so this depends on the table's
	 * column order. Only an enable value of exactly 1 counts as enabled, and the type in column 1
	 * picks the rule rows.
	 */
	public void LoadMainTable16Ex() {
		Cursor cursor = null;
		try {
			cursor = GetMainTable();
			while (cursor.moveToNext()) {
				int nID = cursor.getInt(0);
				int nType = cursor.getInt(1);
				int nIndex = cursor.getInt(2);
				String strDesc = cursor.getString(3);
				boolean bEnable = (cursor.getInt(4) == 1);
				helper.AddBaseRecognMgr(nType, bEnable);
				// This call catches its own failures, so PushBaseRecognMgr still runs even if the
				// rules fail to load. An exception in this loop itself ends the loop and skips the
				// later rows.
				LoadBaseRecognRule16Ex(nType);
				helper.PushBaseRecognMgr();
			}
		} catch (Exception e) {
			Logger2.logException("ContentRecognHelper", e);
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void LoadBaseRecognRule16Ex(int nRType) {
		Cursor cursor = null;
		try {
			cursor = GetRuleTable(nRType);

			while (cursor.moveToNext()) {
				int nID = cursor.getInt(0);
				int nRTypeID = cursor.getInt(1);
				int nRTypeType = cursor.getInt(2);
				int nRTypeIndex = cursor.getInt(3);
				String strRTypeKW = cursor.getString(4);
				int nRTypePri = cursor.getInt(5);
				String strRTypeRType = cursor.getString(6);
				int nRTypeSubType = cursor.getInt(7);
				int nRTypeRSubType = cursor.getInt(8);
				boolean bEnable = (cursor.getInt(9) == 1);
				int nBcreater = cursor.getInt(10);
				String sBankmain = cursor.getString(11);
				// Column 7 is passed before column 2, so the argument order differs from the
				// column order.
				helper.AddBaseRecognRule(nRTypeID, strRTypeKW, nRTypePri, strRTypeRType, nRTypeSubType, nRTypeType, bEnable, nRTypeRSubType);
				// Only rules whose column 10 equals 1 get a result creater; their sub rules are
				// found by this rule's row id in column 0, not by its type.
				if (nBcreater == 1) {
					helper.AddRecResultCreater(sBankmain);
					LoadSubBaseRecognRule16Ex(nID);
					helper.PushRecResultCreater();
				}
				// Keyed by the rule's column 3 value and pushed after any creater has been pushed.
				helper.PushBaseRecognRule(nRTypeIndex);
			}
		} catch (Exception e) {
			Logger2.logException("ContentRecognHelper", e);
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void LoadSubBaseRecognRule16Ex(int nMainRuleID) {
		Cursor cursor = null;
		try {

			cursor = GetSubRuleTable(nMainRuleID);
			while (cursor.moveToNext()) {
				int nSubRID = cursor.getInt(0);
				int nMainRID = cursor.getInt(1);
				int nSubRType = cursor.getInt(2);
				String strSubKW = cursor.getString(3);
				int nSubRSubType = cursor.getInt(4);
				int nSubRPriority = cursor.getInt(5);
				helper.AddSubBaseRecognRule(nSubRType, nSubRSubType, strSubKW, nSubRPriority);
			}
		} catch (Exception e) {
			Logger2.logException("ContentRecognHelper", e);
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	public void LoadCommonRecogn16Ex() {
		Cursor cursor = null;
		try {
			cursor = GetCommonRecognTable();
			while (cursor.moveToNext()) {
				int nID = cursor.getInt(0);
				int nType = cursor.getInt(1);
				int nIndex = cursor.getInt(2);
				helper.AddCommonRecogn(nType, nIndex);
				// Sub rows are linked to this row through nCommonrecognID, using the id in column
				// 0.
				LoadSubCommonRecogn16Ex(nID);
				helper.PushCommonRecogn();
			}
		} catch (Exception e) {
			Logger2.logException("ContentRecognHelper", e);
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void LoadSubCommonRecogn16Ex(int nCommonRecognID) {
		Cursor cursor = null;
		try {
			cursor = GetSubCommonRecognTable(nCommonRecognID);
			while (cursor.moveToNext()) {
				int nSubRID = cursor.getInt(0);
				int nMainRID = cursor.getInt(1);
				int nSubRType = cursor.getInt(2);
				int nSItem = cursor.getInt(3);
				String strSID = cursor.getString(4);
				int nSubRPriority = cursor.getInt(5);
				String strSubTitle = cursor.getString(6);
				helper.AddSubCommonRecogn(nMainRID, nSItem, strSID, nSubRPriority, strSubTitle);
			}
		} catch (Exception e) {
			Logger2.logException("ContentRecognHelper", e);
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	public void LoadPrecognTable16Ex() {
		Cursor cursor = null;
		try {
			cursor = GetPrecognTable();
			while (cursor.moveToNext()) {
				int nID = cursor.getInt(0);
				int nType = cursor.getInt(1);
				String strPreKW = cursor.getString(2);
				String strPreResult = cursor.getString(3);
				helper.AddPreRecognTypeRule(nType, strPreKW, strPreResult);
			}
		} catch (Exception e) {
			Logger2.logException("ContentRecognHelper", e);
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
