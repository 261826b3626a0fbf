/*
 * Keeps one SQLite row of profile data per number, and stores avatar image files for those numbers
 * in an avatar folder under the app data directory. The constructor creates the table and adds the
 * viplevel column when it is missing. saveProfile looks up the existing row by number and then
 * inserts or updates it. It deletes the type 1 and type 3 avatar files when the row is new or its
 * avatar URL has changed. saveAvatar, hasAvatar and getAvatarPath all build the file name from the
 * avatar type and number, so writers and readers find the same file. The shared mapper turns rows
 * back into ProfileEntity objects.
 */
package com.evrovan.valdatra.framework.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.core.util.io.FilePaths;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileTable extends BaseDatabase {

    private static final String tablename = "weiboprofile";

    private static final String number_name = "number";
    private static final String weiboid_name = "weiboid";
    private static final String weiboname_name = "weiboname";
    private static final String avatarurl_name = "avatarurl";
    private static final String avatartype_name = "avatartype";
    private static final String location_name = "location";
    private static final String viplevel_name = "viplevel";

    /**
     * The created table has no viplevel column, so a new table gets that column only through
     * addVipLevelSql in createTable.
     */
    private static final String createTableSql = String.format("CREATE TABLE IF NOT EXISTS %s ( %s  INTEGER PRIMARY KEY, %s  TEXT, %s TEXT,  %s TEXT, %s TEXT, %s INTEGER, %s TEXT)", tablename, BaseColumns._ID,
            number_name, weiboname_name, weiboid_name, avatarurl_name, avatartype_name, location_name);
    private static final String addVipLevelSql = String.format("ALTER TABLE %s ADD COLUMN %s integer ; ", tablename, viplevel_name);

    private static WeiboUpdateManager fetcher;
    private String avatarDir;
    private Map<String, WeakReference<Bitmap>> bitmapCache;

    public ProfileTable(DatabaseProvider provider, WeiboUpdateManager updater) {
        super(provider);
        bitmapCache = new ConcurrentHashMap<String, WeakReference<Bitmap>>();
        // Only the path of the avatar folder is computed here; saveAvatar creates the folder when
        // it first writes a file.
        avatarDir = FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "avatar");
        fetcher = updater;
        createTable();
    }

    /**
     * Selects zero rows so that only the column names are read and no data is fetched; any
     * exception is printed and reported as the column being absent.
     */
    private boolean hasColumn(SQLiteDatabase database, String table, String column) {
        boolean hasColumn = false;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex(column) != -1) {
                    hasColumn = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return hasColumn;
    }

    /**
     * A failure is only printed and leaves the table without viplevel, and the mapper's
     * getColumnIndexOrThrow would then throw for that column.
     */
    private void addVipLevelColumn() {
        try {
            database.execSQL(addVipLevelSql);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void createTable() {
        execute(createTableSql);
        // This check runs on every construction, so a table without viplevel gets the column added
        // once and is left alone afterwards.
        boolean hasColumn = hasColumn(database, tablename, viplevel_name);
        if (!hasColumn) {
            addVipLevelColumn();
        }
    }

    public ProfileEntity createProfile(String number, String name, String weiboId, String avatarurl, int avatartype, String location, int viplevel) {
        return new ProfileEntity(number, name, weiboId, avatarurl, avatartype, location, viplevel);
    }


    /**
     * Returns null for a null or empty number without querying; otherwise it returns the first row
     * whose number matches.
     */
    private ProfileEntity findByNumber(String number) {
        ProfileEntity entity = null;
        if (!TextUtils.isEmpty(number)) {
            // The number is placed directly into the SQL text, so each single quote is doubled to
            // keep it inside the string literal; for example, O'Neil becomes O''Neil.
            String sql = String.format("SELECT * FROM %s where %s='%s'", tablename, number_name, number.replace("'", "''"));
            Object object = queryFirst(sql, mapper);

            entity = object == null ? null : (ProfileEntity) object;
        }

        return entity;
    }

    private void insertProfile(ProfileEntity entity) {
        // The column order here must match the order of bindArgs below; avatarType and vipLevel
        // are bound as integers.
        String sql = String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?)", tablename, number_name,
                weiboname_name, weiboid_name, avatarurl_name, avatartype_name, location_name, viplevel_name);
        Object[] bindArgs = {entity.number, entity.weiboName, entity.weiboId, entity.avatarUrl, entity.avatarType, entity.location, entity.vipLevel};
        executeWithArgs(sql, bindArgs);
    }

    private void updateProfile(ProfileEntity entity) {
        // Rows are matched on number alone, and weiboId is one of the overwritten columns, so
        // number acts as the key.
        String sql = String.format("UPDATE %s SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=? WHERE %s=?", tablename, weiboname_name, avatarurl_name, avatartype_name, location_name, viplevel_name, weiboid_name, number_name);
        Object[] bindArgs = new Object[]{entity.weiboName, entity.avatarUrl, entity.avatarType, entity.location, entity.vipLevel, entity.weiboId, entity.number};
        executeWithArgs(sql, bindArgs);
    }

    /**
     * Removes only the type 1 and type 3 files, so a local type 100 avatar stays in place. It
     * shares the instance lock with saveAvatar, so a delete and a write on one instance never
     * overlap.
     */
    private synchronized void deleteAvatars(String number) {
        if (hasAvatar(number, 1)) {
            String path = getAvatarPath(number, 1);
            FileUtils.deleteFile(path);
        }
        if (hasAvatar(number, 3)) {
            String path = getAvatarPath(number, 3);
            FileUtils.deleteFile(path);
        }
    }

    /**
     * Returns the row as it was before the save, or null when the number was new, so callers can
     * compare the old and new values.
     */
    public ProfileEntity saveProfile(ProfileEntity entity) {
        ProfileEntity cachedEntity = findByNumber(entity.number);
        if (cachedEntity == null) {
            // Clears any files left under this number without a matching row, so a new profile
            // never picks up an old avatar.
            deleteAvatars(entity.number);
            insertProfile(entity);
        } else {
            // a local avatar type is kept over the new one
            if (cachedEntity.avatarType == 100) {
                entity.avatarType = 100;
            }
            updateProfile(entity);
            // Both URLs are compared with null treated as empty; for example, a cached "" and a
            // new "" count as unchanged, so the files are kept.
            String cachedUrl = cachedEntity.avatarUrl == null ? "" : cachedEntity.avatarUrl;
            boolean avatarChanged = !(entity.avatarUrl == null ? "" : entity.avatarUrl).equals(cachedUrl);
            if (avatarChanged) {
                deleteAvatars(entity.number);
            }
        }
        return cachedEntity;
    }

    /**
     * The folder is created first; the file name comes from getAvatarPath, so the same number and
     * type always write to the same file.
     */
    public synchronized void saveAvatar(String number, int avatarType, byte[] bytes) {
        FileUtils.makeDirs(avatarDir);
        FileUtils.writeBytes(getAvatarPath(number, avatarType), bytes);
    }

    /**
     * True when a regular file exists at the path built for this number and type.
     */
    public boolean hasAvatar(String number, int avatarType) {
        String path = getAvatarPath(number, avatarType);
        return FileUtils.isFile(path);
    }

    /**
     * Returns null for any type other than 1, 3 or 100; for example, type 3 with number 123 gives
     * avatarDir/diy_123.
     */
    public String getAvatarPath(String number, int avatarType) {
        String path = null;
        String fileName = null;
        // 1: weibo avatar, 3: user-made avatar, 100: local avatar
        switch (avatarType) {
            case 1:
                fileName = String.format("%s_%s", "weibo", number);
                break;
            case 3:
                fileName = String.format("%s_%s", "diy", number);
                break;
            case 100:
                fileName = String.format("%s_%s", "local", number);
                break;
            default:
                break;
        }

        if (fileName != null) {
            path = FilePaths.joinPath(avatarDir, fileName);
        }

        return path;
    }

    /**
     * Columns are read by name, not by position, so the table's column order does not matter; a
     * missing column makes getColumnIndexOrThrow throw.
     */
    public RowMapper mapper = (new RowMapper() {

        @Override
        public Object map(Cursor cursor) {
            String number = cursor.getString(cursor.getColumnIndexOrThrow(number_name));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(weiboname_name));
            String weiboId = cursor.getString(cursor.getColumnIndexOrThrow(weiboid_name));
            String avatarUrl = cursor.getString(cursor.getColumnIndexOrThrow(avatarurl_name));
            int avatarType = cursor.getInt(cursor.getColumnIndexOrThrow(avatartype_name));
            String location = cursor.getString(cursor.getColumnIndexOrThrow(location_name));
            int vipLevel = cursor.getInt(cursor.getColumnIndexOrThrow(viplevel_name));
            return new ProfileEntity(number, name, weiboId, avatarUrl, avatarType, location, vipLevel);
        }

    });

    public static class ProfileEntity {

        private String number;
        private String weiboName;
        private String weiboId;
        private String avatarUrl;
        private int avatarType;
        private String location;
        private int vipLevel;

        /**
         * Null strings are turned into empty strings, so saveProfile and other callers can compare
         * fields without null checks.
         */
        public ProfileEntity(String number, String name, String weiboId, String avatarUrl, int avatarType, String location, int viplevel) {
            // avatar type 2 is treated as type 3
            if (avatarType == 2) {
                avatarType = 3;
            }
            this.number = number == null ? "" : number;
            this.weiboName = name == null ? "" : name;
            this.weiboId = weiboId == null ? "" : weiboId;
            this.avatarUrl = avatarUrl == null ? "" : avatarUrl;
            this.avatarType = avatarType;
            this.location = location == null ? "" : location;
            this.vipLevel = viplevel;
        }

        public String getNumber() {
            return number;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public int getAvatarType() {
            return avatarType;
        }

    }

}
