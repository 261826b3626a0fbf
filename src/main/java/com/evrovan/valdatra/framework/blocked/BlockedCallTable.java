/*
 * Owns the blocked_call SQLite table, creating it on construction and offering counts, inserts,
 * listing and deletes over it. Most methods accept a raw SQL WHERE fragment from the caller, and a
 * null or empty fragment means the whole table. insertCallIfNew reads the newest row through
 * latestCall before inserting, so near-duplicate calls from one number are dropped. Rows come back
 * as BlockedItem objects through one shared row mapper.
 */
package com.evrovan.valdatra.framework.blocked;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.NumberLookup;

import java.util.ArrayList;

class BlockedCallTable extends BaseDatabase implements BaseColumns {

    public BlockedCallTable(DatabaseProvider databaseProvider) {
        super(databaseProvider);

        // The table is created here, so every later query can assume it exists.
        createTable();
    }

    private void createTable() {
        execute("CREATE TABLE IF NOT EXISTS blocked_call("
                + "_id INTEGER PRIMARY KEY,"
                + "phone_number TEXT,"
                + "phone_name TEXT,"
                + "date INTEGER,"
                + "ring_time INTEGER,"
                + "new_flag INTEGER,"
                + "region_code TEXT,"
                + "remark TEXT"
                + ")");
    }

    @Override
    public int queryInt(String clause) {
        String sql;
        // A null clause counts every row; any other clause is appended after WHERE unchanged.
        if (clause == null) {
            sql = "SELECT COUNT(_id) FROM blocked_call";
            return super.queryInt(sql);
        }
        sql = "SELECT COUNT(_id) FROM blocked_call WHERE " + clause;
        return super.queryInt(sql);
    }

    int countNewCalls() {
        return countNewCallsWhere((String) null);
    }

    /**
     * The clause is joined with "and", so "region_code = '10'" gives "... WHERE new_flag = 1 and
     * region_code = '10'" and counts only new rows in that region.
     */
    int countNewCallsWhere(String clause) {
        String sql;
        if (clause == null) {
            sql = "SELECT COUNT(_id) FROM blocked_call WHERE new_flag = 1";
            return queryIntOrZero(sql);
        }

        String baseSql = "SELECT COUNT(_id) FROM blocked_call WHERE new_flag = 1";
        String whereSql = String.format("%s%s%s", baseSql, " and ", clause);
        return queryIntOrZero(whereSql);
    }

    boolean insertCallIfNew(String from, String callerName, long date,
                            long ringingMoment, String remark, int newFlag) {
        boolean inserted;
        // Only the newest row by date is compared, so a repeat is caught only when no other call
        // was stored in between.
        BlockedItem latestCall = latestCall();
        // a call from the same number within 500 ms of the latest one is treated as a duplicate
        if (latestCall != null && from.equals(latestCall.phoneNumber) && date - latestCall.date < 500L) {
            inserted = false;
        } else {
            // The column list and the argument array must stay in the same order. The region code
            // is looked up from the number at insert time, and ring_time is written here but never
            // read back by the mapper.
            executeWithArgs(String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    BLOCKED_CALL_TABLE, PHONE_NUMBER, PHONE_NAME, DATE, RING_TIME, NEW_FLAG, REMARK, REGION_CODE),
                    new Object[]{from, callerName, date, ringingMoment, newFlag, remark,
                            ServiceLocator.getInstance().getService(NumberLookup.class)
                                    .lookupByNumber(from).getCityCode()});
            inserted = true;
        }
        return inserted;
    }

    void markAllRead() {
        String sql;
        sql = "update blocked_call set new_flag = 0 WHERE new_flag = 1";
        execute(sql);
    }

    /**
     * Removes every row whose number and date both match the item, so rows sharing those two
     * values are deleted together.
     */
    void deleteCall(BlockedItem item) {
        String basePattern = "DELETE FROM %s WHERE %s=? AND %s=?";

        String sql = String.format(basePattern,
                "blocked_call",
                PHONE_NUMBER,
                DATE);

        executeWithArgs(sql, new Object[]{item.phoneNumber, item.date});
    }

    ArrayList<BlockedItem> listCalls(String clause) {
        // A null or empty clause lists all rows, and either way the rows come newest first by
        // date.
        String sql = TextUtils.isEmpty(clause)
                ? String.format("SELECT * FROM %s ORDER BY %s DESC", BLOCKED_CALL_TABLE, DATE)
                : String.format("SELECT * FROM %s WHERE %s ORDER BY %s DESC", BLOCKED_CALL_TABLE, clause, DATE);
        ArrayList<BlockedItem> callLogs = new ArrayList<>();
        queryList(sql, callLogs, mapper);
        return callLogs;
    }

    /**
     * Returns the row with the greatest date, or null when queryFirst finds nothing, for example
     * when the table is empty.
     */
    BlockedItem latestCall() {
        String sql = String.format("SELECT * FROM %s ORDER BY %s DESC LIMIT 1", BLOCKED_CALL_TABLE, DATE);
        Object reinject = queryFirst(sql, mapper);
        return reinject == null ? null : (BlockedItem) reinject;
    }

    void clearCalls(String clause) {
        // An empty or null clause deletes every blocked call.
        if (TextUtils.isEmpty(clause)) {
            String sql = String.format("DELETE FROM %s", BLOCKED_CALL_TABLE);
            execute(sql);
        } else {
            String sql = String.format("DELETE FROM %s WHERE %s", BLOCKED_CALL_TABLE, clause);
            execute(sql);
        }

    }

    /**
     * Fills number, name, date, new flag and remark only, so region_code and ring_time stay at
     * their defaults on the returned items.
     */
    private final RowMapper mapper = new RowMapper() {

        @Override
        public Object map(Cursor cursor) {
            BlockedItem item = new BlockedItem();
            item.phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(PHONE_NUMBER));
            item.phoneName = cursor.getString(cursor.getColumnIndexOrThrow(PHONE_NAME));
            item.date = cursor.getLong(cursor.getColumnIndexOrThrow(DATE));
            item.newFlag = cursor.getInt(cursor.getColumnIndexOrThrow(NEW_FLAG));
            item.remark = cursor.getString(cursor.getColumnIndexOrThrow(REMARK));
            return item;
        }
    };

    // 电话表中的字段
    private static final String PHONE_NUMBER = "phone_number";

    private static final String PHONE_NAME = "phone_name";

    private static final String DATE = "date";

    private static final String NEW_FLAG = "new_flag";

    private static final String REMARK = "remark";

    private static final String REGION_CODE = "region_code";

    private static final String RING_TIME = "ring_time";

    private static final String BLOCKED_CALL_TABLE = "blocked_call";
}
