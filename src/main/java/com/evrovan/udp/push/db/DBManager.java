/*
 * Process-wide singleton that wraps DBHelper with generic helpers to insert, delete by column, and
 * query. Each call opens the writable database, does one operation and closes it, so no connection
 * is held between calls.
 */
package com.evrovan.udp.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evrovan.udp.push.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DBManager {
    private DBHelper mDBHeplper;
    private static DBManager mDBManager;

    private DBManager(Context context) {
        mDBHeplper = new DBHelper(context);
    }
    
    /**
     * Synchronized so that concurrent first calls create a single instance. The context from the
     * first call is kept, and later contexts are ignored.
     */
    public synchronized static DBManager getInstance(Context context){
        if(mDBManager == null){
            mDBManager = new DBManager(context);
        }
        return mDBManager;
    }

    /**
     * insertItem:(插入一条数据). <br/>
     * 
     */
    public void insertItem(String tableName, ContentValues contentvalues) {

        // Does nothing for null values or an empty table name; the insert result is not checked.
        if (contentvalues == null || TextUtils.isEmpty(tableName)) {
            return;
        }
        SQLiteDatabase mDB = mDBHeplper.getWritableDatabase();
        mDB.insert(tableName, null, contentvalues);
        LogUtil.log4Console("TAG", "insert-succ");
        mDB.close();
    }

    /**
     * deleteItemByKey:(删除指定的某条数据). <br/>
     */
    public void deleteItemByKey(String tableName, String key, String col) {
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(key) || TextUtils.isEmpty(col)) {
            return;
        }
        SQLiteDatabase mDB = mDBHeplper.getWritableDatabase();
        // The key is bound as the argument of col=?, and every row whose column equals key is
        // removed, not only the first.
        String sql = col + '=' + '?';
        mDB.delete(tableName, sql, new String[] { key });
        mDB.close();
    }

    /**
     * queryItemByKey:(查询). <br/>
     */
    public ArrayList<HashMap<String, String>> queryItemByKey(String tableName, String key, String col, String[] array) {
        // Returns null when the table name is empty or no columns are given. Otherwise it returns
        // a list, possibly empty, with one map per row keyed by the requested column names.
        if (TextUtils.isEmpty(tableName) || array == null) {
            return null;
        }
        ArrayList<HashMap<String, String>> collection = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase mDB = mDBHeplper.getWritableDatabase();
        Cursor cursor;
        // An empty col or key drops the filter and reads the whole table.
        if (TextUtils.isEmpty(col) || TextUtils.isEmpty(key)) {
            cursor = mDB.query(tableName, array, null, null, null, null, null);
        } else {
            String sql = col + '=' + '?';
            cursor = mDB.query(tableName, array, sql, new String[] { key }, null, null, null);
        }
        LogUtil.log4Console("TAG", "cursorCount:" + cursor.getCount());
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HashMap<String, String> hash = new HashMap<String, String>();
            for (int i = 0; i < array.length; i++) {
                String a = cursor.getString(cursor.getColumnIndex(array[i]));
                hash.put(array[i], a);
            }
            collection.add(hash);
            cursor.moveToNext();
        }
        cursor.close();
        mDB.close();
        return collection;
    }

}
