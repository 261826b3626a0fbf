/*
 * Keeps a per-user blacklist in blacklist_user, scoping every query and write to the current
 * session token from account. Deletes are soft: markDeleted sets oper_state to 'delete' and
 * sync_state to 0, and count, findByPhone and listAll hide such rows, while findUserByPhone and
 * listUnsynced still see them. Writes from a plain BlacklistEntry are stamped with the current
 * time and sync_state 0, while a UserBlacklistEntry carries its own last_modify and synced flag.
 * listUnsynced returns the rows waiting to be synced, and updateSyncState marks them afterwards.
 */
package com.evrovan.valdatra.framework.phonefilter;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.framework.passport.PassportService2;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话拦截
 * user_id : 用户id
 * oper_state: 操作状态（'add'，'update'，'delete'）
 * last_modify: 修改时间
 * sync_state: 数据同步状态，已同步 1 未同步 0
 */
public class BlacklistUserDao extends BlacklistDao {
    /**
     * Source of the user id. It is read on each call through currentUserId, so a session change
     * switches which rows are visible.
     */
    private PassportService2 account;

    public BlacklistUserDao(DatabaseProvider database, PassportService2 account) {
        // The parent constructor calls the overridden createTable before account is set;
        // createTable does not use it.
        super(database);
        this.account = account;
    }

    @Override
    protected void createTable() {
        execute("CREATE TABLE IF NOT EXISTS blacklist_user(_id INTEGER PRIMARY KEY,"
                + "phone_number TEXT," + "phone_name TEXT,"
                + "phone_mark TEXT," + "blocked_type INTEGER, "
                + "time INTEGER, " + "remark TEXT , "
                + "user_id TEXT , " + "last_modify INTEGER, "
                + "oper_state TEXT, " + "sync_state INTEGER" + ")");
    }

    /**
     * Counts only this user's rows that are not marked deleted; for example, two active rows and
     * one deleted row give 2.
     */
    public int count() {
        String sql = String.format("SELECT COUNT(" + _ID + ")"
                + "" + "" + "" + "" + " FROM %s WHERE %s='%s' and %s<>'%s'",
                "blacklist_user", "user_id", escape(currentUserId()), "oper_state", "delete");
        return super.queryInt(sql);
    }

    /**
     * Hides soft-deleted rows; save uses findUserByPhone instead so that it can find them.
     */
    public BlacklistEntry findByPhone(String phone) {
        String sql = String.format("SELECT * FROM %s WHERE %s='%s' and  %s='%s' and %s<>'%s'",
                "blacklist_user", "phone_number", escape(phone), "user_id", escape(currentUserId()),
                "oper_state", "delete");
        Object entry = this.queryFirst(sql, rowMapper);
        return null == entry ? null : (BlacklistEntry) entry;
    }

    /**
     * Ten columns and ten placeholders, bound in the same order; oper_state is always 'add' and
     * user_id is bound last.
     */
    protected void insert(BlacklistEntry entry) {
        String sql = "INSERT INTO %s ("
                + "%s, %s, %s, %s, %s, %s, %s, %s, %s , %s"
                + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        sql = String.format(sql, "blacklist_user", "phone_number", "phone_name", "phone_mark", "blocked_type",
                "time", "remark", "last_modify", "oper_state", "sync_state", "user_id");

        // A UserBlacklistEntry keeps its own last_modify and synced flag (true stores 1); any
        // other entry counts as a fresh local change and gets the current time and 0.
        if (entry instanceof UserBlacklistEntry) {
            this.executeWithArgs(sql, new Object[]{entry.phoneNumber, entry.phoneName, entry.phoneMark,
                    entry.blockedType, entry.time, entry.remark,
                    ((UserBlacklistEntry) entry).lastModify, "add", ((UserBlacklistEntry) entry).synced ? 1 : 0,
                    currentUserId()});
        } else {
            this.executeWithArgs(sql, new Object[]{entry.phoneNumber, entry.phoneName, entry.phoneMark,
                    entry.blockedType, entry.time, entry.remark,
                    System.currentTimeMillis(), "add", 0, currentUserId()});
        }

    }

    /**
     * Replaces the parent's hard delete with a soft one, so the row stays and listUnsynced can
     * still report the deletion.
     */
    public void deleteByPhone(String phone) {
        markDeleted(phone);
    }

    /**
     * Removes this user's rows for the number outright, leaving nothing behind to sync.
     */
    public void deleteForUser(String phone) {
        String sql = String.format("DELETE FROM %s WHERE %s='%s'  and  %s='%s'",
                "blacklist_user", "phone_number", escape(phone), "user_id", escape(currentUserId()));
        execute(sql);
    }

    /**
     * Touches every row of this user with that number; the WHERE is a complete literal string, so
     * whereArgs is null.
     */
    public void markDeleted(String phone) {
        ContentValues cv = new ContentValues();
        cv.put("phone_number", phone);
        cv.put("last_modify", System.currentTimeMillis());
        cv.put("oper_state", "delete");
        cv.put("sync_state", 0);
        String where = "phone_number = '" + escape(phone) + "' and user_id = '" + escape(currentUserId()) + "' ";
        this.database.update("blacklist_user", cv, where, null);
    }

    /**
     * Looks the number up including soft-deleted rows, so saving a deleted number updates its row,
     * and update's oper_state 'update' makes it visible again instead of adding a second row.
     */
    @Override
    public void save(BlacklistEntry entry) {
        UserBlacklistEntry existingEntry = findUserByPhone(entry.phoneNumber);
        if (existingEntry == null) {
            insert(entry);
        } else {
            entry.id = existingEntry.id;
            update(entry);
        }
    }

    @Override
    public void update(BlacklistEntry entry) {
        // Read once so the SET and the WHERE use the same id.
        String user_id = currentUserId();

        // Ten SET placeholders, then two WHERE placeholders: the row is found by phone_number and
        // user_id, not by _id, so the id copied in save does not pick the row.
        String sql = "UPDATE %s SET "
                + " %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=?"
                + " WHERE "
                + " %s=?"
                + " and  "
                + " %s=? ";
        sql = String
                .format(sql, "blacklist_user", "phone_mark", "blocked_type",
                        "time", "remark", "phone_name", "phone_number", "last_modify", "oper_state", "sync_state", "user_id",
                        "phone_number", "user_id");


        if (entry instanceof UserBlacklistEntry) {
            this.executeWithArgs(sql, new Object[]{entry.phoneMark, entry.blockedType, entry.time, entry.remark,
                    entry.phoneName, entry.phoneNumber,
                    ((UserBlacklistEntry) entry).lastModify, "update", ((UserBlacklistEntry) entry).synced ? 1 : 0,
                    user_id, entry.phoneNumber, user_id});
        } else {
            this.executeWithArgs(sql, new Object[]{entry.phoneMark, entry.blockedType, entry.time, entry.remark,
                    entry.phoneName, entry.phoneNumber,
                    System.currentTimeMillis(), "update", 0, user_id, entry.phoneNumber, user_id});
        }
    }

    public ArrayList<BlacklistEntry> listAll() {
        String sql = String.format("SELECT * FROM %s  WHERE %s='%s' and %s<>'%s' ORDER BY %s %s",
                "blacklist_user", "user_id", escape(currentUserId()), "oper_state", "delete", "time", "DESC");

        ArrayList<BlacklistEntry> entries = new ArrayList<BlacklistEntry>();
        queryList(sql, entries, rowMapper);
        return entries;
    }

    /**
     * Changes only sync_state; oper_state and last_modify stay as they are, so a synced delete
     * remains hidden.
     */
    public void updateSyncState(String phone, boolean sync_state) {
        ContentValues cv = new ContentValues();
        cv.put("phone_number", phone);
        cv.put("sync_state", sync_state ? 1 : 0);
        String where = "phone_number = '" + escape(phone) + "' and user_id = '" + escape(currentUserId()) + "' ";
        this.database.update("blacklist_user", cv, where, null);
    }

    /**
     * String.valueOf turns a null token into the text 'null', and rows are then scoped under that
     * value.
     */
    private String currentUserId() {
        return String.valueOf(account.getSessionToken());
    }

    /**
     * Unlike the inherited rowMapper, this one also reads last_modify, oper_state and sync_state.
     */
    public static RowMapper userRowMapper = new RowMapper() {

        @Override
        public Object map(Cursor cur) {
            return userFromCursor(cur);
        }
    };

    public UserBlacklistEntry findUserByPhone(String phone) {
        String sql = String.format("SELECT * FROM %s WHERE %s='%s' and  %s='%s'",
                "blacklist_user", "phone_number", escape(phone), "user_id", escape(currentUserId()));
        Object entry = this.queryFirst(sql, userRowMapper);
        return null == entry ? null : (UserBlacklistEntry) entry;
    }

    /**
     * Includes rows marked deleted, so pending deletions come back together with adds and updates.
     */
    public List<UserBlacklistEntry> listUnsynced() {
        String sql = String.format("select * from %s where %s='%d' and  %s='%s'",
                "blacklist_user",
                "sync_state",
                0,
                "user_id",
                escape(currentUserId()));
        ArrayList<UserBlacklistEntry> entries = new ArrayList<UserBlacklistEntry>();
        queryList(sql, entries, userRowMapper);
        return entries;
    }

    private static UserBlacklistEntry userFromCursor(Cursor cur) {
        UserBlacklistEntry entry = new UserBlacklistEntry(cur.getInt(cur
                .getColumnIndex(_ID)), cur.getString(cur
                .getColumnIndex("phone_number")), cur.getString(cur
                .getColumnIndex("phone_name")), cur.getString(cur
                .getColumnIndex("phone_mark")), cur.getInt(cur
                .getColumnIndex("blocked_type")), cur.getLong(cur
                .getColumnIndex("time")), cur.getString(cur.getColumnIndex("remark")),
                cur.getLong(cur.getColumnIndex("last_modify")),
                cur.getString(cur.getColumnIndex("oper_state")),
                cur.getInt(cur.getColumnIndex("sync_state")));

        return entry;
    }

    /**
     * Passes no database and leaves account null; the parent constructor still calls createTable.
     */
    protected BlacklistUserDao() {
        super(null);
    }
}
