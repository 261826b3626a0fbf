/*
 * Loads yellow-page rows from an eight-column data file into a flat list and into lists grouped by
 * area code, and answers area-code lookups under the instance lock through checkInitAndUpgrade.
 * The rows come from a downloaded file when its record's amountValue exceeds the built-in one, and
 * otherwise from the bundled asset. matches, reset and onSvcUpgrade move, delete or keep that
 * downloaded file. It also stores one key string through recordUse and getDefaultKey, and caches
 * drawables by key behind weak references.
 */
package com.evrovan.valdatra.framework.telephony;

import android.graphics.drawable.Drawable;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.FileLoader;
import com.evrovan.valdatra.core.util.io.CachedDataReader;
import com.evrovan.valdatra.core.util.io.DataReader;
import com.evrovan.valdatra.core.util.io.DefaultByteSource;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.LineParser;
import com.evrovan.valdatra.core.util.nativecodec.ByteStreamWrapper;
import com.evrovan.valdatra.framework.update.AbstractUpdater;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class YellowNumberService extends AbstractUpdater implements DrawableCache {
    /**
     * A row must split into exactly this many columns, or loadEntries drops it.
     */
    private static int columnCount = 8;
    /**
     * Only entries with a non-empty label, in file order.
     */
    private ArrayList<YellowPageEntry> entries;
    /**
     * Holds the same entry objects as entries, not copies. An empty or "NULL" area code becomes a
     * null key, which the map allows.
     */
    private Map<String, ArrayList<YellowPageEntry>> entriesByAreaCode;
    /**
     * Not used as a path: it holds whatever key recordUse last stored, and is null until then.
     */
    private String dataPath;
    private DataReader lineSink = new CachedDataReader(new ByteStreamWrapper(new DefaultByteSource()));
    /**
     * The values are weak, so a drawable can be collected; its key then stays in the map and reads
     * as a miss.
     */
    private Map<String, WeakReference<Drawable>> iconCache = new HashMap();

    public YellowNumberService(SmsRecord smsRecord) {
        super(smsRecord);
        // Runs checkInitAndUpgrade at construction, not on the first lookup.
        checkInitAndUpgrade();
    }

    private String dataFilePath() {
        return FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "yn_nums.data");
    }

    private void loadEntries(InputStream inputStream) {
        if (inputStream != null) {
            new LineParser(columnCount).parseStream(inputStream, this.lineSink, new LineParser.LineCallback() {
                @Override
                public void onLines(String[] columns) {
                    // Rows with any other column count, and entries without a label, are skipped
                    // without notice.
                    if (columns.length == YellowNumberService.columnCount) {
                        YellowPageEntry yellowPageEntry = new YellowPageEntry(columns);
                        if (!yellowPageEntry.hasNoLabel()) {
                            YellowNumberService.this.entries.add(yellowPageEntry);
                            ArrayList group = (ArrayList) YellowNumberService.this.entriesByAreaCode.get(yellowPageEntry.areaCode);
                            if (group == null) {
                                group = new ArrayList();
                            }
                            group.add(yellowPageEntry);
                            YellowNumberService.this.entriesByAreaCode.put(yellowPageEntry.areaCode, group);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
        // Recreated on each initialize, so a reload starts from empty collections.
        this.entries = new ArrayList();
        this.entriesByAreaCode = new LinkedHashMap(300);
        SmsRecord updatedInfo = getDownloadedRecord();
        // A downloaded data file newer than the bundled one takes precedence over the asset
        if (updatedInfo != null && updatedInfo.amountValue() > getBuiltinRecord().amountValue()) {
            loadEntries(FileLoader.openStream(dataFilePath()));
        } else {
            // An IOException from the bundled asset is only printed, which leaves both collections
            // empty.
            try {
                loadEntries(ServiceLocator.getInstance().getContext().getAssets().open("yn_nums.data"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the rename succeeds. No listeners are notified here.
     */
    @Override
    public boolean matches(SmsTask smsTask) {
        // A download is moved into place and read at the next look-up.
        synchronized (this) {
            if (FileUtils.renameFile(smsTask.getTag(), dataFilePath())) {
                setUnInited();
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing is cleared, so the collections loaded earlier stay until the next onInitialize
     * replaces them.
     */
    @Override
    public void onClearInitedState() {
    }

    /**
     * Keeps the downloaded file only when its record's amountValue exceeds the built-in one; the
     * record is cleared only if one existed.
     */
    @Override
    public void onSvcUpgrade(int oldVersion, int newVersion) {
        SmsRecord updatedInfo = getDownloadedRecord();
        if (updatedInfo == null || updatedInfo.amountValue() <= getBuiltinRecord().amountValue()) {
            FileUtils.deleteFile(dataFilePath());
            if (updatedInfo != null) {
                clearRecord();
            }
        }
    }

    @Override
    public void reset() {
        synchronized (this) {
            clearRecord();
            FileUtils.deleteFile(dataFilePath());
            setUnInited();
        }
    }

    /**
     * Returns the shared group list, or null for an unknown area code or when checkInitAndUpgrade
     * fails. Passing null returns the entries with no area code.
     */
    @Override
    public ArrayList<YellowPageEntry> getItemsFor(String areaCode) {
        synchronized (this) {
            if (checkInitAndUpgrade()) {
                return (ArrayList) this.entriesByAreaCode.get(areaCode);
            }
            return null;
        }
    }

    @Override
    public String getDefaultKey() {
        return this.dataPath;
    }

    @Override
    public void recordUse(String key) {
        this.dataPath = key;
    }

    /**
     * Returns null both when the key is absent and when its drawable has been collected.
     */
    @Override
    public Drawable getDrawable(String key) {
        if (this.iconCache.containsKey(key)) {
            WeakReference weakReference = (WeakReference) this.iconCache.get(key);
            if (weakReference.get() != null) {
                return (Drawable) weakReference.get();
            }
        }
        return null;
    }

    /**
     * Replaces any earlier reference for the key; the drawable itself is only weakly held.
     */
    @Override
    public void putDrawable(String key, Drawable drawable) {
        this.iconCache.put(key, new WeakReference(drawable));
    }
}
