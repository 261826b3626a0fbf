/*
 * Keeps permitted numbers in the WHITELIST table, each with a PERMIT_TYPE. A lookup matches a
 * number whose permit type equals the requested type or 3, so type-3 rows answer every request.
 * addIfAbsent inserts a row only when exists finds no type-3 row for the number. deleteByPhone
 * removes every row of a number regardless of type.
 */
package com.evrovan.valdatra.framework.phonefilter;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;

public class WhitelistDao extends BaseDatabase implements BaseColumns {

    public WhitelistDao(DatabaseProvider database) {
        super(database);
        createTable();
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal.
    private static String escape(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * IF NOT EXISTS makes the constructor's call safe to repeat.
     */
    public void createTable() {
        execute("CREATE TABLE IF NOT EXISTS WHITELIST(_id INTEGER PRIMARY KEY,"
                + "PHONE_NUMBER TEXT," + "PHONE_NAME TEXT,"
                + "PHONE_MARK TEXT," + "PERMIT_TYPE INTEGER, "
                + "ADD_TIME INTEGER, " + "START_TIME INTEGER, " + "END_TIME INTEGER, "
                + "REMARK_TYPE TEXT " + ")");
    }

    /**
     * For type 1 the query is WHERE PHONE_NUMBER=number AND (PERMIT_TYPE=3 OR PERMIT_TYPE=1); with
     * type 3 both sides are the same. The first row found is returned.
     */
    public WhitelistItem findEntry(String phone, int type) {
        String sql = String.format("SELECT * FROM %s WHERE %s='%s' AND (%s=%d OR %s=%d) ", "WHITELIST", "PHONE_NUMBER",
                escape(phone), "PERMIT_TYPE", 3, "PERMIT_TYPE", type);
        Object obj = this.queryFirst(sql, rowMapper);
        return null == obj ? null : (WhitelistItem) obj;
    }

    /**
     * True when findEntry returns a row.
     */
    public boolean exists(String phone, int type) {
        WhitelistItem entry = findEntry(phone, type);

        if (entry != null) {
            return true;
        } else {
            return false;
        }
    }

    public void addIfAbsent(String phone, String startLine, String endLine, int typeBlocked, String strBody) throws Exception {
        WhitelistItem entry = findEntry(phone, 3);
        if (entry == null) {

        }
        // Passing 3 checks only rows with PERMIT_TYPE 3, whatever typeBlocked the new row will
        // carry.
        boolean exists = exists(phone, 3);
        if (!exists) {
            insert(phone, startLine, endLine, typeBlocked, strBody);
        }
    }

    /**
     * ADD_TIME gets the current time, START_TIME and END_TIME get 0, and _id is assigned by
     * SQLite.
     */
    private void insert(String phone, String startLine, String endLine, int typeBlocked, String strBody) {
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
                + ", "
                + "%s"
                + ", "
                + "%s"
                + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        sql = String.format(sql, "WHITELIST", "PHONE_NUMBER", "PHONE_NAME",
                "PHONE_MARK", "PERMIT_TYPE", "ADD_TIME", "START_TIME", "END_TIME", "REMARK_TYPE");


        // Values go in by position, so startLine lands in PHONE_NAME, endLine in PHONE_MARK,
        // typeBlocked in PERMIT_TYPE and strBody in REMARK_TYPE.
        this.executeWithArgs(sql, new Object[]{phone, startLine, endLine,
                typeBlocked, System.currentTimeMillis(), 0, 0, strBody});
    }

    /**
     * Removes every row of that number, of all permit types.
     */
    public void deleteByPhone(String phone) {
        String sql = String.format("DELETE FROM %s WHERE %s='%s'",
                "WHITELIST", "PHONE_NUMBER", escape(phone));
        execute(sql);
    }


    /**
     * getColumnIndexOrThrow makes a missing column throw IllegalArgumentException instead of
     * returning -1. ADD_TIME, START_TIME and END_TIME are read as int and PERMIT_TYPE as long,
     * matching the field types of WhitelistItem.
     */
    private RowMapper rowMapper = new RowMapper() {

        @Override
        public Object map(Cursor cur) {
            WhitelistItem item = new WhitelistItem();
            item.phoneNumber = cur.getString(cur.getColumnIndexOrThrow("PHONE_NUMBER"));
            item.phoneName = cur.getString(cur.getColumnIndexOrThrow("PHONE_NAME"));
            item.phoneMark = cur.getString(cur.getColumnIndexOrThrow("PHONE_MARK"));
            item.addTime = cur.getInt(cur.getColumnIndexOrThrow("ADD_TIME"));
            item.permitType = cur.getLong(cur.getColumnIndexOrThrow("PERMIT_TYPE"));
            item.startTime = cur.getInt(cur.getColumnIndexOrThrow("START_TIME"));
            item.endTime = cur.getInt(cur.getColumnIndexOrThrow("END_TIME"));
            item.remarkType = cur.getString(cur.getColumnIndexOrThrow("REMARK_TYPE"));
            return item;
        }
    };
}
