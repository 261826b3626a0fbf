/*
 * Gives out a read-only SQLite handle to a region database file under the app's databases
 * directory, first copied from a bundled asset with the same name. getDatabase opens the file only
 * after checkInitAndUpgrade passes and keeps that handle. onInitialize copies the asset when no
 * file exists. onSvcUpgrade deletes the file when there is no downloaded record or the downloaded
 * one is not newer than the built-in one. reset closes the handle, clears the record, deletes the
 * file and marks the updater uninitialized, under the same instance lock that getDatabase uses.
 */
package com.evrovan.valdatra.app.region.data;

import android.database.sqlite.SQLiteDatabase;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.framework.update.AbstractUpdater;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RegionDatabase extends AbstractUpdater implements RegionDatabaseSource {
	private static String DB_NAME = "region.db";

	private String databaseDir;
	private SQLiteDatabase database;

	public RegionDatabase(SmsRecord record) {
		super(record);
		// The directory ends with a slash, so getDatabasePath can append the file name directly,
		// giving ".../databases/region.db".
		databaseDir = ServiceLocator.getInstance().getContext().getApplicationInfo().dataDir + "/databases/";
		database = null;
	}

	@Override
	public SQLiteDatabase getDatabase() {
		// This fast path reads the field without the lock; once set, the handle is reused until
		// reset clears it.
		if (database != null) {
			return database;
		}

		synchronized (this) {
			if (checkInitAndUpgrade()) {
				// The handle is opened read-only, so callers such as RegionQuery can only query
				// it.
				database = SQLiteDatabase.openDatabase(getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
				return database;
			}

			// Null means the init or upgrade check failed, and callers must handle a missing
			// handle.
			return null;
		}
	}

	/**
	 * 判断数据库是否存在
	 * @return true if it exists, false if it doesn't
	 */
	private boolean databaseExists() {
		boolean result = false;
		// Any exception while building or checking the path counts as "absent", which makes
		// onInitialize copy the asset again.
		try {
			String databasePath = getDatabasePath();
			File dbFile = new File(databasePath);
			if (dbFile.exists()) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void copyFromAssets() throws IOException {
		InputStream myInput = ServiceLocator.getInstance().getContext().getAssets().open(DB_NAME);
		String outFileName = getDatabasePath();

		OutputStream myOutput = new FileOutputStream(outFileName);

		// The copy runs in 1 KB chunks, and a read that returns 0 or -1 ends the loop.
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	@Override
	public void onInitialize() {
		super.onInitialize();

		// An existing file is never overwritten here; only reset and onSvcUpgrade remove it.
		if (!databaseExists()) {
			try {
				copyFromAssets();
			} catch (IOException e) {
				// The partial copy goes, and the failed initialization runs again on the next
				// getDatabase.
				FileUtils.deleteFile(getDatabasePath());
				throw new IllegalStateException(e);
			}
		}
	}

	private String getDatabasePath() {
		return databaseDir + DB_NAME;
	}

	@Override
	public boolean matches(SmsTask task) {
		// Never matches any task.
		return false;
	}

	@Override
	public void onSvcUpgrade(int oldV, int newV) {
		SmsRecord localRecord = getDownloadedRecord();

		// Example: a downloaded amount of 5 against a built-in 7 deletes the file, as does an
		// equal 7; a downloaded 9 keeps it.
		if (localRecord == null || localRecord.amountValue() <= getBuiltinRecord().amountValue()) {
			FileUtils.deleteFile(getDatabasePath());

			if (localRecord != null) {
				clearRecord();
			}
		}
	}

	@Override
	public void onClearInitedState() {

	}

	@Override
	public void reset() {
		synchronized (this) {
			// Closing the handle and nulling the field sends the next getDatabase through the
			// locked path to reopen it. RegionQuery.getInstance also sees the closed handle and
			// rebuilds.
			if (database != null) {
				database.close();
				database = null;
			}
			clearRecord();
			FileUtils.deleteFile(getDatabasePath());
			// Runs last, after the file and record are gone, so a later check starts
			// initialization from scratch.
			setUnInited();
		}
	}

}
