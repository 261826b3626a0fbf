/*
 * Stores ratings per number in a numberrating table and reads back the newest one. insertRating
 * binds a RatingRecord's five fields as parameters. findLatestRating selects by number with a
 * quoted literal, sorts by date and turns the row into a RatingRecord through rowMapper.
 */
package com.evrovan.valdatra.framework.n;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;

public class RatingTable extends BaseDatabase implements BaseColumns {

    /**
     * Looks up each column by name, so it throws IllegalArgumentException if the result lacks any
     * of the five columns.
     */
    private RowMapper rowMapper = new RowMapper() {
        @Override
        public Object map(Cursor cursor) {
            String number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
            int brandId = cursor.getInt(cursor.getColumnIndexOrThrow("brandID"));
            float rating = cursor.getFloat(cursor.getColumnIndexOrThrow("rating"));
            String assessmentDesc = cursor.getString(cursor.getColumnIndexOrThrow("assessment"));
            long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
            return new RatingRecord(number, brandId, rating, assessmentDesc, date);
        }

    };

    public RatingTable(DatabaseProvider db) {
        super(db);
        createTable();
    }

    private void createTable() {
        String sql = String.format(
                "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, %s TEXT, %s INTEGER, %s FLOAT, %s TEXT, %s INTEGER)"
                , "numberrating", _ID, "number", "brandID", "rating", "assessment", "date");
        execute(sql);
    }

    public void insertRating(RatingRecord rating) {
        String sql = String.format("INSERT INTO %s (%s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?)",
                "numberrating", "number", "brandID", "rating", "assessment", "date");
        // Argument order must match the column list above: number, brandID, rating, assessment,
        // date.
        Object[] args = {rating.getNumber(), rating.getBrandId(), rating.getRating(), rating.getAssessment(), rating.getDate()};
        executeWithArgs(sql, args);
    }

    public RatingRecord findLatestRating(String number) {
        // Null or empty numbers return null without querying.
        if (!TextUtils.isEmpty(number)) {
            // DATE matches the date column because SQLite identifiers ignore case; with LIMIT 1,
            // only the row with the largest date is mapped.
            String sql = String.format("SELECT * FROM %s WHERE %s='%s' ORDER BY DATE DESC LIMIT 1",
            "numberrating", "number", number.replace("'", "''"));
            Object result = queryFirst(sql, rowMapper);
            return result == null ? null : (RatingRecord) result;
        }
        return null;
    }
}
