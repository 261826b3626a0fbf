/*
 * Keeps a one-day log of when the rating dialog was shown for each number, as rows of number and
 * millisecond timestamp. recordShown adds a row and then purges rows older than a day, and
 * hasShownToday counts rows newer than that same cutoff.
 */
package com.evrovan.valdatra.framework.n;

import android.provider.BaseColumns;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;

public class DialogTable extends BaseDatabase implements BaseColumns {

    public DialogTable(DatabaseProvider db) {
        super(db);
        createTable();
    }

    private void createTable() {
        String sql = String.format(
                "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, %s TEXT, %s INTEGER, %s TEXT)",
                "ratingdialogcount", _ID, "number", "date", "extra_info");
        execute(sql);
    }

    public boolean hasShownToday(String number) {
        // The cutoff is now minus 86,400,000 ms, which is one day; the product fits in an int.
        long date = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
        String sql = String.format("SELECT COUNT(*) FROM %s WHERE %s='%s' AND %s > %s",
               "ratingdialogcount", "number", String.valueOf(number).replace("'", "''"), "date", String.valueOf(date));
        final long count = queryInt(sql);
        return count > 0;
    }

    public void recordShown(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        String sql = String.format("INSERT INTO %s (%s, %s) VALUES (?, ?)",
                 "ratingdialogcount", "number", "date");
        executeWithArgs(sql, new Object[]{number, String.valueOf(System.currentTimeMillis())});
        deleteExpired();
    }

    private void deleteExpired() {
        long date = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
        String sql = String.format("DELETE FROM %s WHERE %s < %s",
               "ratingdialogcount", "date", String.valueOf(date));
        execute(sql);
    }
}
