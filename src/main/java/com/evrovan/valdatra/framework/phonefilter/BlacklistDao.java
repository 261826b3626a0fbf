/*
 * Stores blacklist entries in the blacklist table, one row per BlacklistEntry, and maps rows back
 * through the shared rowMapper. save looks a number up with findByPhone, then either inserts, or
 * copies the stored _id into the entry and updates by that id. BlacklistUserDao points these
 * operations at its own table by overriding createTable, insert, update and the queries. Text
 * placed straight into SQL goes through escape, while insert and update bind their values as
 * arguments.
 */
package com.evrovan.valdatra.framework.phonefilter;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;

import java.util.ArrayList;

public class BlacklistDao extends BaseDatabase implements BaseColumns {
    /**
     * createTable runs here, so a subclass that overrides it creates its own table before its own
     * constructor body runs.
     */
    public BlacklistDao(DatabaseProvider database) {
        super(database);
        createTable();
    }

    /**
     * Columns are looked up by name, so any SELECT * over a table with these seven columns maps,
     * including BlacklistUserDao's wider table.
     */
    private static BlacklistEntry fromCursor(Cursor cur) {
        BlacklistEntry entry = new BlacklistEntry(cur.getInt(cur
                .getColumnIndex(_ID)), cur.getString(cur
                .getColumnIndex("phone_number")), cur.getString(cur
                .getColumnIndex("phone_name")), cur.getString(cur
                .getColumnIndex("phone_mark")), cur.getInt(cur
                .getColumnIndex("blocked_type")), cur.getLong(cur
                .getColumnIndex("time")), cur.getString(cur
                .getColumnIndex("remark")));
        return entry;
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal.
    protected static String escape(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * IF NOT EXISTS keeps repeated construction from failing on a table that already exists.
     */
    protected void createTable() {
        execute("CREATE TABLE IF NOT EXISTS blacklist(_id INTEGER PRIMARY KEY,"
                + "phone_number TEXT," + "phone_name TEXT,"
                + "phone_mark TEXT," + "blocked_type INTEGER, "
                + "time INTEGER, " + "remark TEXT " + ")");
    }

    public int count() {
        String sql = "SELECT COUNT(" + _ID + ") FROM blacklist";
        return queryInt(sql);
    }

    /**
     * Returns the first matching row or null; the schema does not stop a number from being stored
     * twice.
     */
    public BlacklistEntry findByPhone(String phone) {
        String sql = String.format("SELECT * FROM %s WHERE %s='%s'", "blacklist", "phone_number", escape(phone));
        Object entry = this.queryFirst(sql, rowMapper);
        return null == entry ? null : (BlacklistEntry) entry;
    }

    /**
     * Upsert keyed by phone number. The caller's entry is changed: its id is overwritten with the
     * stored one so that update's WHERE _id=? hits that row.
     */
    public void save(BlacklistEntry entry) {
        BlacklistEntry existingEntry = findByPhone(entry.phoneNumber);
        if (existingEntry == null) {
            insert(entry);
        } else {
            entry.id = existingEntry.id;
            update(entry);
        }
    }

    /**
     * _id is left out so SQLite assigns it; entry.id is not set afterwards.
     */
    protected void insert(BlacklistEntry entry) {
        String sql = "INSERT INTO "
                + "%s"
                + " ("
                + "%s"
                + ", "
                + "%s"
                + ", "
                + "%s"
                + ", "
                + "%s"
                + ", "
                + "%s"
                + ", "
                + "%s"
                + ") VALUES (?, ?, ?, ?, ?, ?)";

        sql = String.format(sql, "blacklist", "phone_number", "phone_name",
                "phone_mark", "blocked_type", "time", "remark");

        this.executeWithArgs(sql, new Object[]{entry.phoneNumber, entry.phoneName, entry.phoneMark,
                entry.blockedType, entry.time, entry.remark});
    }

    public void deleteByPhone(String phone) {
        String sql = String.format("DELETE FROM %s WHERE %s='%s'",
                "blacklist", "phone_number", escape(phone));
        execute(sql);
    }

    /**
     * Matches on _id and rewrites every other column, phone_number included; the argument array
     * follows the SET order, with id last for the WHERE.
     */
    public void update(BlacklistEntry entry) {
        String sql = "UPDATE %s SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=?" + " WHERE " + " %s=?";
        sql = String
                .format(sql, "blacklist", "phone_mark", "blocked_type",
                        "time", "remark", "phone_name", "phone_number", _ID);

        this.executeWithArgs(sql, new Object[]{entry.phoneMark, entry.blockedType, entry.time, entry.remark,
                entry.phoneName, entry.phoneNumber, entry.id});
    }

    /**
     * Newest first by the time column; an empty table gives an empty list, never null.
     */
    public ArrayList<BlacklistEntry> listAll() {
        String sql = String.format("SELECT * FROM %s ORDER BY %s %s",
                "blacklist", "time", "DESC");

        ArrayList<BlacklistEntry> entries = new ArrayList<BlacklistEntry>();
        queryList(sql, entries, rowMapper);
        return entries;
    }

    public static RowMapper rowMapper = new RowMapper() {

        @Override
        public Object map(Cursor cur) {
            return fromCursor(cur);
        }
    };
}
