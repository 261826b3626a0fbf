package com.evrovan.valdatra.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The program's own SQLite database, shared by its tables. They read the version found on opening
 * (0 for a new database) to create or alter themselves; once they are all set up, markCurrent
 * stores this build's schema version, so the next start finds nothing to upgrade.
 */
public class ValdatraDatabase extends DatabaseProvider {

	public static final int SCHEMA_VERSION = 30;

	public ValdatraDatabase(Context context) {
		this(context.openOrCreateDatabase("valdatra.db", Context.MODE_PRIVATE, null));
	}

	private ValdatraDatabase(SQLiteDatabase database) {
		super(database, database.getVersion());
	}

	@Override
	public int getConfigFlag() {
		return SCHEMA_VERSION;
	}

	public void markCurrent() {
		getDatabase().setVersion(SCHEMA_VERSION);
	}
}
