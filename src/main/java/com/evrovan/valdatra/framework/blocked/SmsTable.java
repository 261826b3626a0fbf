/*
 * Owns the blocked_sms_v2 SQLite table and brings older databases up to date on construction with
 * ALTER TABLE steps chosen by the provider's version. It inserts SMS rows with a region code
 * looked up from the sender, tracks a per-row report_status used to list and later clear failed
 * reports, and handles the new flag, listing and deleting. Listing methods map rows to
 * BlockedCallRecord through one shared mapper, while the report lists use a positional mapper tied
 * to their SELECT column order. Reads and writes go through BaseDatabase helpers, and markReported
 * and deleteSms use the database handle directly and catch SQLiteException.
 */
package com.evrovan.valdatra.framework.blocked;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.incoming.CallItemExtra;
import com.evrovan.valdatra.framework.telephony.NumberLookup;

import java.util.ArrayList;
import java.util.List;

class SmsTable extends BaseDatabase implements BaseColumns {

    SmsTable(DatabaseProvider databaseProvider) {
        super(databaseProvider);
        // The version read here chooses the upgrade steps below; 0 runs none of them.
        int version = databaseProvider.getVersion();

        createTable();
        // Example: version 19 adds all three columns, 20 adds simid and fake_celler_station, 25
        // adds only fake_celler_station, and 29 adds none.
        if (version > 0 && version <= 19) {
            addReportStatusColumn(version);
        }
        if (version > 0 && version <= 20) {
            addSimIdColumn();
        }
        if (version > 0 && version <= 28) {
            addFakeStationColumn();
        }

    }

    private void addReportStatusColumn(int version) {
        String sql = "Alter table blocked_sms_v2 add report_status TEXT";
        execute(sql);
    }

    private void addSimIdColumn() {
        String sql = "Alter table blocked_sms_v2 add simid INTEGER";
        execute(sql);
    }

    private void addFakeStationColumn() {
        String sql = "Alter table blocked_sms_v2 add fake_celler_station INTEGER";
        execute(sql);
    }

    private void createTable() {
        execute("CREATE TABLE IF NOT EXISTS blocked_sms_v2("
                + "_id INTEGER PRIMARY KEY,"
                + "phone_number TEXT,"
                + "phone_name TEXT,"
                + "date INTEGER,"
                + "sms_content TEXT,"
                + "region_code TEXT,"
                + "new_flag INTEGER,"
                + "msg_type INTEGER,"
                + "CATEGORY INTEGER,"
                + "remark TEXT,"
                + "report_status TEXT,"
                + "simid INTEGER,"
                + "fake_celler_station INTEGER" + ")");
    }

    /**
     * A null clause counts every row; any other clause is appended after WHERE unchanged.
     */
    @Override
    public int queryInt(String clause) {
        String sql;
        if (clause == null) {
            sql = "SELECT COUNT(_id) FROM blocked_sms_v2";
            return super.queryInt(sql);
        }
        sql = "SELECT COUNT(_id) FROM blocked_sms_v2 WHERE " + clause;
        return super.queryInt(sql);
    }

    int countAll() {
        return super.queryInt("SELECT COUNT(_id) FROM blocked_sms_v2");
    }

    /**
     * Matches on date alone and uses the first row's simid from queryIntOrZero.
     */
    int querySimId(BlockedCallRecord item) {
        String sql = "SELECT simid FROM blocked_sms_v2 WHERE date= " + item.date;
        return queryIntOrZero(sql);

    }

    /**
     * Each row stored here gets report_status "report_success", and the fake-station flag is
     * written as 1 or 0.
     */
    void insertSms(String from, String callerName, long date,
                   String content, int newFlag, int msgType, int category, String remark, int simId, boolean fakeCellerStation) {
        String sqlFormat = "INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        String sql = String.format(sqlFormat, SMS_TABLE, PHONE_NUMBER, PHONE_NAME, DATE,
                SMS_CONTENT, NEW_FLAG, MSG_TYPE, CATEGORY, REMARK, SIM_ID, FAKE_CELLER_STATION, REPORT_STATUS, REGION_CODE);

        int cellerStation = fakeCellerStation ? 1 : 0;
        // The argument order must match the column list above, with region code last.
        executeWithArgs(sql, new Object[]{from, callerName, date, content, newFlag, msgType, category,
                remark, simId, cellerStation, "report_success",
                ServiceLocator.getInstance().getService(NumberLookup.class)
                        .lookupByNumber(from).getCityCode()});
    }

    /**
     * The caller supplies report_status here, and fake_celler_station is not written.
     */
    void insertSmsWithSimId(String from, String callerName, long date,
                            String content, int newFlag, int msgType, int category, String remark, String status, int simId) throws Exception {
        String sqlFormat = "INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        String sql = String.format(sqlFormat, SMS_TABLE, PHONE_NUMBER, PHONE_NAME, DATE,
                SMS_CONTENT, NEW_FLAG, MSG_TYPE, CATEGORY, REMARK, SIM_ID, REPORT_STATUS, REGION_CODE);

        executeWithArgs(sql, new Object[]{from, callerName, date, content, newFlag, msgType, category,
                remark, simId, status,
                ServiceLocator.getInstance().getService(NumberLookup.class)
                        .lookupByNumber(from).getCityCode()});
    }

    void markReportFailed(String phoneNumber, long date) {

        String sqlFormat = "UPDATE %s SET %s=? WHERE %s=? AND %s=?";
        String sql = String.format(sqlFormat, SMS_TABLE, REPORT_STATUS, PHONE_NUMBER, DATE);

        // Only rows matching both number and date are set to report_block_fail.
        executeWithArgs(sql, new Object[]{"report_block_fail", phoneNumber, date});
    }

    List<CallItemExtra> listOmittedReports() {
        String sql;
        // Returns date, number and text of every row whose status is report_ommit_fail.
        sql = "SELECT date, phone_number, sms_content FROM blocked_sms_v2 WHERE report_status ='report_ommit_fail'";

        return queryReports(sql);
    }

    List<CallItemExtra> listBlockFailedReports() {
        String sql;
        sql = "SELECT date, phone_number, sms_content FROM blocked_sms_v2 WHERE report_status ='report_block_fail'";

        return queryReports(sql);
    }

    /**
     * Returns an empty list without querying when the table has no rows.
     */
    private List<CallItemExtra> queryReports(String sql) {
        ArrayList<CallItemExtra> callItemExtras = new ArrayList<>();

        if (countAll() != 0) {

            RowMapper mapper = new RowMapper() {
                @Override
                public Object map(Cursor c) {
                    CallItemExtra extra = new CallItemExtra();
                    // Columns are read by position, so they depend on the SELECT order date,
                    // phone_number, sms_content used by both callers.
                    extra.timestamp = c.getLong(0);
                    extra.number = c.getString(1);
                    extra.sourceText = c.getString(2);
                    return extra;
                }
            };
            queryList(sql, callItemExtras, mapper);
        }

        return callItemExtras;
    }

    void markBlockFailedReported() {
        String condition = REPORT_STATUS + " = 'report_block_fail'";

        markReported(condition);
    }

    void markOmitFailedReported() {
        String clause = REPORT_STATUS + " = 'report_ommit_fail'";

        markReported(clause);
    }

    /**
     * Sets matching rows back to report_success so they drop out of the failed-report lists. It
     * does nothing when there is no database handle, and an SQLiteException is printed and
     * swallowed.
     */
    private void markReported(String clause) {
        if (database == null) {
            return;
        }

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(SmsTable.REPORT_STATUS, "report_success");
            database.update("blocked_sms_v2", contentValues, clause, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true whenever the delete ran without an SQLiteException, even if no row matched, and
     * false when there is no database handle. The number is bound as an argument and the date is
     * written into the clause.
     */
    boolean deleteSms(String phoneNumber, long date) {
        boolean flag = false;
        if (database == null) {
            return flag;
        }
        try {
            String whereClause = "phone_number = ? and date = " + date;
            database.delete("blocked_sms_v2", whereClause, new String[]{phoneNumber});
            Log.i("SMSDetailActivity", "deleteItem");
            flag = true;
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return flag;
    }

    int countNewSms() {
        return countNewSmsWhere((String) null);
    }

    /**
     * The clause is joined with "and", so only new rows that also match it are counted.
     */
    int countNewSmsWhere(String clause) {
        if (clause == null) {
            String baseSql = "SELECT COUNT(_id) FROM blocked_sms_v2 WHERE new_flag = 1";
            return queryIntOrZero(baseSql);
        }

        String baseSql = "SELECT COUNT(_id) FROM blocked_sms_v2 WHERE new_flag = 1";
        String result = String.format("%s%s%s", baseSql, " and ", clause);
        return queryIntOrZero(result);
    }

    void clearNewFlags() {
        String sql;
        sql = "update blocked_sms_v2 set new_flag = 0 WHERE new_flag = 1";
        execute(sql);
    }

    /**
     * Sets new_flag to 0 only on rows matching the record's number and date.
     */
    void markRead(BlockedCallRecord item) {
        String baseSql = "UPDATE %s SET %s=? WHERE %s=? AND %s=?";
        String sql = String.format(baseSql, SMS_TABLE, NEW_FLAG, PHONE_NUMBER, DATE);
        executeWithArgs(sql, new Object[]{0, item.phoneNumber, item.date});
    }

    ArrayList<BlockedCallRecord> listSms(String clause) {
        // A null or empty clause lists all rows, newest first by date.
        String sql = TextUtils.isEmpty(clause)
                ? String.format("SELECT * FROM %s ORDER BY %s DESC", SMS_TABLE, DATE)
                : String.format("SELECT * FROM %s WHERE %s ORDER BY %s DESC", SMS_TABLE, clause, DATE);
        ArrayList<BlockedCallRecord> callLogs = new ArrayList<>();

        queryList(sql, callLogs, mapper);
        return callLogs;
    }

    public void clearSms(String clause) {
        if (TextUtils.isEmpty(clause)) {
            String sql = String.format("DELETE FROM %s", SMS_TABLE);
            execute(sql);
        } else {
            String sql = String.format("DELETE FROM %s WHERE %s", SMS_TABLE, clause);
            execute(sql);
        }

    }

    public ArrayList<BlockedCallRecord> listSmsAfter(long date) {
        // Takes rows with a date strictly after the given one; with no ORDER BY, the row order is
        // not fixed.
        String sql = String.format("SELECT * FROM %s WHERE %s > %s", SMS_TABLE, DATE, String.valueOf(date));
        ArrayList<BlockedCallRecord> callLogs = new ArrayList<>();
        queryList(sql, callLogs, mapper);
        return callLogs;
    }

    /**
     * Reads every column except region_code and report_status. A fake-station value of 1 gives
     * true; any other value gives false.
     */
    private RowMapper mapper = new RowMapper() {

        @Override
        public Object map(Cursor cursor) {
            BlockedCallRecord item = new BlockedCallRecord();
            item.phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(PHONE_NUMBER));
            item.phoneName = cursor.getString(cursor.getColumnIndexOrThrow(PHONE_NAME));
            item.date = cursor.getLong(cursor.getColumnIndexOrThrow(DATE));
            item.smsContent = cursor.getString(cursor.getColumnIndexOrThrow(SMS_CONTENT));
            item.newFlag = cursor.getInt(cursor.getColumnIndexOrThrow(NEW_FLAG));
            item.remark = cursor.getString(cursor.getColumnIndexOrThrow(REMARK));
            item.msgType = cursor.getInt(cursor.getColumnIndexOrThrow(MSG_TYPE));
            item.category = cursor.getInt(cursor.getColumnIndexOrThrow(CATEGORY));
            item.simId = cursor.getInt(cursor.getColumnIndexOrThrow(SIM_ID));
            int cellerStation = cursor.getInt(cursor.getColumnIndexOrThrow(FAKE_CELLER_STATION));
            item.fakeCellerStation = cellerStation == 1;
            return item;
        }
    };

    // 短信表中的字段
    private static final String SMS_TABLE = "blocked_sms_v2";

    private static final String PHONE_NUMBER = "phone_number";

    private static final String PHONE_NAME = "phone_name";

    private static final String DATE = "date";

    private static final String SMS_CONTENT = "sms_content";

    private static final String NEW_FLAG = "new_flag";

    private static final String MSG_TYPE = "msg_type";

    /**
     * Kept upper case to match the CREATE TABLE statement.
     */
    private static final String CATEGORY = "CATEGORY";

    private static final String REMARK = "remark";

    private static final String REPORT_STATUS = "report_status";

    private static final String SIM_ID = "simid";

    private static final String REGION_CODE = "region_code";
    private static final String FAKE_CELLER_STATION = "fake_celler_station";
}
