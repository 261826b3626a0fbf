/*
 * Reads the newest received SMS messages from the system SMS content provider, keeping only the
 * latest message from each sender. Each kept message becomes a CachedEntry keyed by md5(address +
 * body), the same key CachedRecognizeResult computes, so entries can be matched against the
 * recognition cache.
 */
package com.evrovan.valdatra.framework.recognize.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evrovan.valdatra.core.util.codec.HashUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ResultFetcher {
    /**
     * Projection passed to the provider query; the readers below look these columns up by name.
     */
    public static final String[] COLUMNS = {"_id", "thread_id", "address",
            "body", "date", "read", "type"};
    private Context context;

    public ResultFetcher(Context context) {
        this.context = context;
    }

    private long readLong(Cursor cursor, String columnName){
        return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
    }

    private int readInt(Cursor cursor, String columnName){
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    }

    private String readString(Cursor cursor, String columnName){
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    /*
     * load the recent received sms messages, at most one per sender
     * address. return a map, the key is md5(address+body), the value
     * holds the message; returns null on failure
     */
    public Map<String, CachedEntry> loadRecentSms() {
        final int MAX = 20;
        Cursor cursor = null;
        try {
            ContentResolver resolver = this.context.getContentResolver();
            // Filters to type 1 rows (received messages, per the method comment), sorted newest
            // first.
            cursor = resolver.query(Uri.parse("content://sms"), COLUMNS,
                    String.format("%s=?", "type"), new String[]{"1"},
                    "date desc ");
            Set<String> uniqueAddress = new HashSet<String>();
            Map<String, CachedEntry> resultsMap = new TreeMap<String, CachedEntry>();
            int counter = 0;
            // counter is checked before it is incremented, so up to 21 distinct senders are
            // collected: entries are still added while counter is 0 through 20.
            while (cursor.moveToNext() && counter <= MAX) {
                String address = readString(cursor, "address");
                // Because rows come newest first, the first row seen for an address is its latest
                // message, and older ones from that sender are skipped.
                if (!uniqueAddress.contains(address)) {
                    long messageId = readLong(cursor, "_id");
                    long date = readLong(cursor, "date");
                    int threadId = readInt(cursor, "thread_id");
                    String body = readString(cursor, "body");
                    uniqueAddress.add(address);
                    // TreeMap orders entries by hash string, not by date.
                    resultsMap.put(HashUtil.md5((address + body).getBytes()),
                            new CachedEntry(threadId, messageId, address, body,
                                    date));
                    counter++;
                }
            }
            return resultsMap;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null cursor from the provider, returns null rather than a
            // partial map.
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
