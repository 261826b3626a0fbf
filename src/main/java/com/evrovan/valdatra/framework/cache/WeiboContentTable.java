/*
 * Caches one content row per number in SQLite, with the matching images stored as files in a
 * weiboimg folder under the app data directory. saveContent replaces a number's row only when the
 * incoming content id differs from the stored one, and it first deletes the old row's image file;
 * an identical id leaves the row untouched. saveImage writes bytes to the path built from number
 * and content id, which is the same path deleteCachedImage later removes. The static mapper reads
 * rows back into WeiboContent objects.
 */
package com.evrovan.valdatra.framework.cache;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.core.util.io.FilePaths;

class WeiboContentTable extends BaseDatabase {

    private static final String tablename = "weibocontent";

    private static final String number_name = "number";
    private static final String weibocontent_name = "content";
    private static final String weibocontentimageurl_name = "contentimageurl";
    private static final String contentid_name = "contentid";
    private static final String contenttype_name = "contenttype";
    private static final String date_name = "date";

    private static final String createTableSql = String.format("CREATE TABLE IF NOT EXISTS %s ( %s  INTEGER PRIMARY KEY, %s  TEXT, %s TEXT, %s TEXT, %s  TEXT, %s INTEGER, %s INTEGER)", tablename, BaseColumns._ID,
            number_name, weibocontent_name, weibocontentimageurl_name, contentid_name, contenttype_name, date_name);

    private String imageDir;

    public WeiboContentTable(DatabaseProvider provider) {
        super(provider);
        imageDir = FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "weiboimg");
        createTable();
    }

    private void createTable() {
        execute(createTableSql);
    }

    /**
     * Adds a row without checking for an existing one; saveContent calls deleteByNumber first so
     * that each number keeps a single row.
     */
    public void insert(String number, String content, String weibocontentimageurl, String contentid, int contenttype, long date) {
        String sql = String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?,?)", tablename,
                number_name, weibocontent_name, weibocontentimageurl_name, contentid_name, contenttype_name, date_name);
        executeWithArgs(sql, new Object[]{number, content, weibocontentimageurl, contentid, contenttype, date});
    }

    /**
     * Removes every row for the number, including duplicates added by earlier direct insert calls.
     */
    private void deleteByNumber(String number) {
        String sql = String.format("DELETE FROM %s WHERE %s=?", tablename, number_name);
        executeWithArgs(sql, new Object[]{number});
    }

    /**
     * Does nothing when the number or content id is null or empty; otherwise it deletes the file
     * only if one exists.
     */
    private void deleteCachedImage(WeiboContent entity) {
        if (TextUtils.isEmpty(entity.number) || TextUtils.isEmpty(entity.contentId)) {
            return;
        }

        String path = buildImagePath(entity.number, entity.contentId);
        if (FileUtils.isFile(path)) {
            FileUtils.deleteFile(path);
        }
    }

    public void saveContent(WeiboContent content) {
        WeiboContent cachedEntity = findByNumber(content.number);
        String cacheCid = "";
        if (cachedEntity != null && cachedEntity.contentId != null) {
            cacheCid = cachedEntity.contentId;
        }
        // cacheCid holds the stored id and cachedCid the incoming one, both with null treated as
        // empty. If the stored id is abc and the incoming id is also abc, nothing changes. If the
        // incoming id is xyz, image 123_abc and the row are removed and the new row is inserted.
        String cachedCid = content.contentId == null ? "" : content.contentId;
        if (cachedEntity == null || !cacheCid.equals(cachedCid)) {
            // This removes the image stored under the cached number and content id, not under the
            // incoming id.
            if (cachedEntity != null) deleteCachedImage(cachedEntity);
            deleteByNumber(content.number);
            insert(content.number, content.content, content.contentImageUrl, content.contentId, content.contentType, content.date);

        }

    }

    /**
     * Synchronized so two writes on one instance do not overlap; the folder is created first
     * because no other method creates it.
     */
    public synchronized void saveImage(String number, String contentId, byte[] data) {
        FileUtils.makeDirs(imageDir);
        String path = buildImagePath(number, contentId);
        FileUtils.writeBytes(path, data);
    }

    private WeiboContent findByNumber(String number) {
        // String.valueOf turns a null number into the text null, and each single quote is doubled
        // to stay inside the SQL literal.
        String sql = String.format("SELECT * FROM %s WHERE %s='%s'", tablename, number_name, String.valueOf(number).replace("'", "''"));
        Object object = queryFirst(sql, mapper);
        return object == null ? null : (WeiboContent) object;
    }

    /**
     * Static because it reads only the static column names and needs no instance state.
     */
    public static RowMapper mapper = new RowMapper() {

        @Override
        public Object map(Cursor cursor) {
            String number = cursor.getString(cursor.getColumnIndexOrThrow(number_name));
            String weibocontent = cursor.getString(cursor.getColumnIndexOrThrow(weibocontent_name));
            String weibocontentimageurl = cursor.getString(cursor.getColumnIndexOrThrow(weibocontentimageurl_name));
            String cid = cursor.getString(cursor.getColumnIndexOrThrow(contentid_name));
            int contenttype = cursor.getInt(cursor.getColumnIndexOrThrow(contenttype_name));
            long date = cursor.getLong(cursor.getColumnIndexOrThrow(date_name));
            return new WeiboContent(number, weibocontent, weibocontentimageurl, cid, contenttype, date);
        }
    };


    /**
     * For example, number 123 with content id abc gives imageDir/123_abc; saveImage and
     * deleteCachedImage both call this, so they agree on the file.
     */
    private String buildImagePath(String number, String contentId) {
        return FilePaths.joinPath(imageDir, String.format("%s_%s", number, contentId));
    }

    public static class WeiboContent {

        private String number;
        private String content;
        private String contentImageUrl;
        private String contentId;
        private int contentType;
        private long date;
        private Bitmap bitmap;

        /**
         * Unlike ProfileEntity, null values are stored as given and are not replaced with empty
         * strings.
         */
        public WeiboContent(String number, String content, String contentImageUrl, String contentId, int contentType, long date) {
            this.number = number;
            this.content = content;
            this.contentImageUrl = contentImageUrl;
            this.contentId = contentId;
            this.contentType = contentType;
            this.date = date;
        }

        public String getContent() {
            return content;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getContentImageUrl() {
            return contentImageUrl;
        }

        public String getContentId() {
            return contentId;
        }

        public long getDate() {
            return date;
        }

        public String getNumber() {
            return number;
        }

    }
}
