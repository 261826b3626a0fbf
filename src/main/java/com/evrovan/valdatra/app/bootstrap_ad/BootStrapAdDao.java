/*
 * Keeps the current boot ad list in the SQLite table bootadtable, using BaseDatabase's database
 * field. The constructor creates the table and may add the adDownload column. saveAds() replaces
 * all rows with a new list, while updateAds() and queryAds() pass a caller's selection straight
 * through. saveAds writes each BootStrapAdBean field it stores to its own column, always setting
 * adposition to 0.
 */
package com.evrovan.valdatra.app.bootstrap_ad;

import com.evrovan.valdatra.app.util.DebugLog;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.dramelix.util.CrashHandler;

import java.io.File;
import java.util.List;

/**
 * 开机广告的数据dao
 */
public class BootStrapAdDao extends BaseDatabase {

    public BootStrapAdDao(DatabaseProvider databaseProvider) {
        super(databaseProvider);
        try {
            // IF NOT EXISTS lets this run on every construction without touching an existing table
            // or its rows.
            execute("CREATE TABLE IF NOT EXISTS bootadtable(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "adposition INTEGER DEFAULT 0," +
                    "adid LONG NOT NULL," +
                    "adtype TEXT , " +
                    "adurl TEXT , " +
                    "adshowurl TEXT , " +
                    "adshowtype TEXT0 , " +
                    "adtitle TEXT , " +
                    "showduration INTEGER DEFAULT 0 , " +
                    "showtimes INTEGER DEFAULT 0 , " +
                    "showinterval INTEGER DEFAULT 0 , " +
                    "starttime LONG DEFAULT 0 , " +
                    "endtime LONG DEFAULT 0, " +
                    "showedtimes INTEGER DEFAULT 0, " +
                    "imgpath TEXT ," +
                    "lastshowtime LONG DEFAULT 0 ," +
                    "adshownmode TEXT ," +
                    "clicktracks TEXT ," +
                    "imptracks TEXT  " +
                    ")");

            // adDownload is not part of the CREATE statement. It is added only by this ALTER,
            // which runs when the database comes from below version 30 (or is new) to this build's
            // schema, 30 or later.
            if (databaseProvider.getOldVersion() < 30 && databaseProvider.getConfigFlag() >= 30) {
                // Produces " ALTER TABLE bootadtable ADD adDownload INTEGER DEFAULT 0 ; ", so rows
                // already present read 0 in the new column.
                String sql = String.format(" ALTER TABLE %s ADD %s INTEGER DEFAULT 0 ; ", "bootadtable", "adDownload");
                database.execSQL(sql);
                DebugLog.log(QiDianAdManager.pageName, " bootTable add download type ...");
            }
        } catch (Throwable iObj) {
            // A failure in either statement is handed to CrashHandler and not rethrown, so the
            // object is still built.
            CrashHandler.getInstance().handleException(iObj);
        }
    }

    public static final String[] columns = {
            "_id",
            "adposition",
            "adid",
            "adtype",
            "adurl",
            "adshowurl",
            "adshowtype",
            "adtitle",
            "showduration",
            "showtimes",
            "showinterval",
            "starttime",
            "endtime",
            "showedtimes",
            "imgpath",
            "lastshowtime",
            "adshownmode",
            "adDownload"
    };

    public static final String TABLE_NAME = "bootadtable";

    /**
     * Returns false only if clearing or inserting throws. A null list leaves the table as it is
     * and returns true, and an empty list clears it.
     */
    public boolean saveAds(List<BootStrapAdBean> adsList) {
        // Stored image paths are read before the rows are deleted. deleteOnExit only marks each
        // file for deletion when the JVM ends, so old images stay on disk while the process runs.
        Cursor cursor = database.query(TABLE_NAME, new String[]{"imgpath"}, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String imgpath = cursor.getString(cursor.getColumnIndex("imgpath"));
                if (!TextUtils.isEmpty(imgpath)) {
                    File bootadFile = new File(imgpath);
                    bootadFile.deleteOnExit();
                }
            } while (cursor.moveToNext());
        }

        if (adsList != null) {
            try {
                // No transaction wraps the delete and the inserts, so an exception partway through
                // leaves the table holding only the rows inserted so far.
                database.delete(TABLE_NAME, null, null);
                for (BootStrapAdBean adBean : adsList) {
                    ContentValues values = new ContentValues();
                    values.put("adid", adBean.AdId);
                    values.put("adposition", 0);
                    values.put("adshowtype", adBean.AdShowType);
                    values.put("adshowurl", adBean.AdShowUrl);
                    values.put("adtitle", adBean.AdTitle);
                    values.put("adtype", adBean.AdType);
                    values.put("adurl", adBean.AdUrl);
                    values.put("showduration", adBean.ShowDuration);
                    values.put("showinterval", adBean.ShowInterval);
                    values.put("showtimes", adBean.ShowTimes);
                    values.put("starttime", adBean.StartTime);
                    values.put("endtime", adBean.EndTime);
                    values.put("imgpath", adBean.ImgPath);
                    values.put("adshownmode", adBean.AdShownMode);
                    values.put("clicktracks", adBean.clickTracks);
                    values.put("imptracks", adBean.impTracks);
                    values.put("adDownload", adBean.isDownloadAd);
                    // A return of -1 means the insert failed; it is logged and the loop goes on,
                    // so one bad bean does not stop the rest.
                    long ret = database.insert(TABLE_NAME, null, values);
                    DebugLog.log(QiDianAdManager.pageName, "load ad bean and insert success = " + (ret != -1));
                }
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return true;
    }

    public void updateAds(ContentValues values, String selection, String[] selectionArgs) {
        database.update(TABLE_NAME, values, selection, selectionArgs);
    }

    public Cursor queryAds(String selection, String[] selectionArgs, String orderby) {
        // Returns every column, and the caller must close the cursor. A non-empty orderby gets "
        // ASC " appended, so "starttime" sorts as "starttime ASC "; an empty one leaves the order
        // unset.
        return database.query(TABLE_NAME, null, selection, selectionArgs, null, null, !TextUtils.isEmpty (orderby) ? orderby + " ASC " : null);
    }
}
