/*
 * Opens the push SQLite database and creates the message id table when the database is first
 * created. Before each writable open it records in AssistPreferences whether the database file
 * already exists. MessageIdManager reads that flag to decide how checkMsg treats a message.
 */
package com.evrovan.udp.push.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrovan.udp.push.prefs.AssistPreferences;
import com.evrovan.udp.push.util.LogUtil;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper {

	private Context mContext;
	public DBHelper(Context context) {
		super(context, DBConstant.NAME, null, DBConstant.VERSION);
		mContext = context;
		checkDBExist();
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
	    checkDBExist();
		return super.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBEntityMessageId.CREATE_TABLE);
	}

	/**
	 * Empty, so a version change leaves the schema as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
	}
	
	/**
	 * Runs in the constructor and before every getWritableDatabase call, so the stored flag
	 * describes the file before this open can create it. On a fresh install the first call writes
	 * false, and calls after the file has been created write true. With a null context nothing is
	 * written.
	 */
	private void checkDBExist(){
        if (mContext == null) {
            LogUtil.log4Console("TAG", "dbHelper--context==null");
        } else {
            File dbPath = mContext.getDatabasePath(DBConstant.NAME);
            if (dbPath != null && dbPath.exists()) {
                LogUtil.log4Console("TAG", "dbHelper--dbPath.exist");
                AssistPreferences.getInstances(mContext).writeDBExist(true);
            } else {
                LogUtil.log4Console("TAG", "dbHelper--dbPath.noExist");
                AssistPreferences.getInstances(mContext).writeDBExist(false);
            }
        }
	}

}
