/*
 * Supplies the region SQLite handle; RegionDatabase returns null when its checks fail.
 */
package com.evrovan.valdatra.app.region.data;

import android.database.sqlite.SQLiteDatabase;

public interface RegionDatabaseSource {
	SQLiteDatabase getDatabase();
}
