/*
 * Stores recognition results in one SQLite table and keeps the info column encoded with a
 * CompositeCodec. save() checks whether the id exists and then inserts or updates. Reads go
 * through CacheRecordMapper, which decodes the info text. deleteOldRecords() trims the table to
 * the newest 20 rows by timestamp.
 */
package com.evrovan.valdatra.framework.recognize.cache;

import android.database.Cursor;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.util.codec.Codec;
import com.evrovan.valdatra.framework.network.CompositeCodec;

import java.util.ArrayList;
import java.util.List;

public class RecognizeCache extends BaseDatabase {

    /**
     * The table has no key or unique constraint, so one row per info_id holds only while every
     * write goes through save().
     */
    private static final String CREATE_TABLE_SQL = String
            .format("CREATE TABLE IF NOT EXISTS %s ( %s TEXT, %s TEXT,%s INTEGER,%s INTEGER, %s INTEGER )",
                    "recog_cache_table", "info_id", "info", "type", "s_type",
                    "timestamp");

    private static final String INSERT_SQL = String
            .format("INSERT INTO %s (%s, %s, %s, %s, %s) VALUES ( ?, ?, ?, ?, ?)",
                    "recog_cache_table", "info_id", "info", "type", "s_type",
                    "timestamp");
    private static final String UPDATE_SQL = String
            .format("UPDATE %s SET  %s=?, %s=?,%s=?, %s=? where %s=?",
                    "recog_cache_table", "info", "type", "s_type","timestamp",
                    "info_id");

    /**
     * Encodes info on every insert and update, and decodes it in the mapper, so the column never
     * holds plain text.
     */
    private Codec cipher = new CompositeCodec();
    
    /**
     * Creates the table if it is missing, so every query after construction has a table to read.
     */
    public RecognizeCache(DatabaseProvider databaseProvider) {
        super(databaseProvider);
        this.execute(CREATE_TABLE_SQL);
    }

    private void insertRecord(CachedRecognizeResult result) {
        // Values follow the column order of INSERT_SQL: id, encoded info, type, subtype,
        // timestamp.
        Object[] arrayOfObjects = {result.getInfoId(),
                cipher.encodeString(result.getInfo()), result.getType(),
                result.getSubType(), result.getTimestamp()};
        executeWithArgs(INSERT_SQL, arrayOfObjects);
    }

    private void updateRecord(CachedRecognizeResult result) {
        String info = cipher.encodeString(result.getInfo());
        // info_id comes last because it binds to the WHERE placeholder of UPDATE_SQL.
        Object[] arrayOfObjects = {info,
                result.getType(), result.getSubType(), result.getTimestamp(),
                result.getInfoId()};
        executeWithArgs(UPDATE_SQL, arrayOfObjects);
    }
    
    /**
     * @param type subtype bit mask, Integer.MAX_VALUE matches any subtype
     * @return the cached record, or null if none matches
     */
    public CachedRecognizeResult queryByIdAndType(String id, long type) {
        CachedRecognizeResult result = null;
        if (!TextUtils.isEmpty(id)) {
            // The id is placed inside the SQL literal, so each single quote is doubled to keep the
            // literal closed.
            String sql = String.format(
                    "SELECT * FROM %s WHERE %s='%s'",
                    "recog_cache_table", "info_id", id.replace("'", "''"));
            Object obj = queryFirst(sql,
                    new CacheRecordMapper());
            // The instanceof check also catches a null result when no row matches.
            if( obj instanceof CachedRecognizeResult) {
            	result = (CachedRecognizeResult) obj;
            	// The row is kept when its subtype shares a bit with the mask. For example,
            	// subtype 2 with mask 6 gives 2 & 6 = 2, so the row is returned, while mask 1
            	// gives 0 and returns null. Integer.MAX_VALUE matches even subtype 0.
            	result = (((result.getSubType() & type) != 0 || type==Integer.MAX_VALUE)? result :null);
            } else {
            	result = null;
            }
        }
        return result;
    }
    
    public void deleteOldRecords() {
        // Keeps only the rows whose info_id is among the 20 with the latest timestamps and deletes
        // all the others.
        String deleteSql = String
                .format("delete from %s where %s not in (select %s from %s order by %s desc limit %d)",
                        "recog_cache_table", "info_id", "info_id",
                        "recog_cache_table", "timestamp", 20);
        execute(deleteSql);
    }
    
    public List<CachedRecognizeResult> queryAllRecords() {
        List<CachedRecognizeResult> list = new ArrayList<CachedRecognizeResult>();
        String sql = String.format("SELECT * FROM %s ",
                "recog_cache_table");
        queryList(sql, list, new CacheRecordMapper());
        return list;
    }

    /**
     * Same lookup as queryByIdAndType but with no subtype filter.
     */
    public CachedRecognizeResult queryById(String id) {
        CachedRecognizeResult result = null;
        if (!TextUtils.isEmpty(id)) {
            String sql = String.format(
                    "SELECT * FROM %s WHERE %s='%s'",
                    "recog_cache_table", "info_id", id.replace("'", "''"));
            Object obj = queryFirst(sql,
                    new CacheRecordMapper());
            if (obj != null) {
                result = (CachedRecognizeResult) obj;
            }
        }
        return result;
    }

    /**
     * The result of the existence query picks insert or update. Any exception is swallowed, so a
     * failed write leaves the cache as it was and the caller gets no signal.
     */
    public void save(CachedRecognizeResult record) {
        try {
            if (queryById(record.getInfoId()) == null) {
                insertRecord(record);
            } else {
                updateRecord(record);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Builds a result from the current cursor row by column name; getColumnIndexOrThrow throws if
     * a column is absent.
     */
    private class CacheRecordMapper implements RowMapper {

        @Override
        public Object map(Cursor cursor) {
            String infoId = cursor.getString(cursor
                    .getColumnIndexOrThrow("info_id"));
            String info = cursor.getString(cursor
                    .getColumnIndexOrThrow("info"));
            long timestamp = cursor.getLong(cursor
                    .getColumnIndexOrThrow("timestamp"));
            int type = cursor.getInt(
                    cursor.getColumnIndexOrThrow("type"));
            int sType = cursor.getInt(
                    cursor.getColumnIndexOrThrow("s_type"));
            String infoStr = "";
            // If info is null or cannot be decoded, the exception is caught and the result carries
            // an empty string instead.
            try {
                infoStr = cipher.decodeToString(info.getBytes("utf-8"));
            } catch (Exception e) {

            }
            CachedRecognizeResult result = new CachedRecognizeResult(infoId,
                    infoStr, timestamp, type, sType);
            return result;
        }

    }
}
