package com.evrovan.valdatra.core.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * provide connections to a SQLite database.
 */
public abstract class DatabaseProvider {

	private SQLiteDatabase database;
	
	private int version;
	
	private int oldVersion;
	
	/**
	 * version is read from the open database and stays 0 when database is null. oldversion is kept
	 * as passed.
	 */
	public DatabaseProvider(SQLiteDatabase database, int oldversion) {
		this.database = database;
		
		if (database != null) {
			version = database.getVersion();
		}
		
		oldVersion = oldversion;
	}
	
	public SQLiteDatabase getDatabase() {
		return database;
	}
	
	public int getVersion() {
		return version;
	}

	public int getOldVersion() {
		return oldVersion;
	}

	/** The schema version this build's tables are made for; getVersion is the one found on opening. */
	public abstract int getConfigFlag();
}
