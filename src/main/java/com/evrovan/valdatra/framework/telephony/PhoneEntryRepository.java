/*
 * Loads four-column rows into three views: a flat list, lists grouped by the category column, and
 * a list of positive-rank rows sorted by rank. The rows come from a downloaded file in the data
 * directory when its record's amountValue exceeds the built-in record's, and otherwise from the
 * bundled asset. AbstractUpdater drives the life cycle: onInitialize builds the views, and each
 * getter runs checkInitAndUpgrade under the instance lock, returning null when that fails. matches
 * moves a downloaded file into place, calls setUnInited and then notifies listeners once the lock
 * is released.
 */
package com.evrovan.valdatra.framework.telephony;

import android.text.TextUtils;
import android.util.Pair;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PhoneEntryRepository extends AbstractUpdater implements CallLogSource {
    /**
     * Every parsed row, in file order. Each row is built as a separate ContactEntry for each view,
     * so changing an element here does not touch the copies in the other two views.
     */
    private ArrayList<ContactEntry> entries;
    /**
     * Keyed by the third column, in first-seen key order after onInitialize; rows with an empty
     * category are left out.
     */
    private Map<String, ArrayList<ContactEntry>> entriesByCategory;
    /**
     * Holds only rows whose rank is above 0, in ascending rank order after each load.
     */
    private ArrayList<ContactEntry> rankedEntries;
    private DataReader lineSink = new CachedDataReader(new ByteStreamWrapper(new DefaultByteSource()));
    /**
     * Duplicates are not filtered, so a listener added twice is called twice.
     */
    private ArrayList<Listener> listeners = new ArrayList(1);

    /**
     * Orders rows by rank, smallest first, by subtracting: ranks 3 and 7 give -4, so 3 sorts
     * first.
     */
    class RankComparator implements Comparator {
        RankComparator() {
        }

        public int compareRank(ContactEntry lhs, ContactEntry rhs) {
            return lhs.rank - rhs.rank;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareRank((ContactEntry) lhs, (ContactEntry) rhs);
        }
    }

    public PhoneEntryRepository(SmsRecord smsRecord) {
        super(smsRecord);
    }

    /**
     * Does nothing on a null stream. Each row maps column 0 to name, column 1 to number, column 2
     * to category and column 3 to rank. A row with fewer than two columns throws while the
     * ContactEntry is built, and the catch drops it.
     */
    private void loadEntries(InputStream inputStream) {
        if (inputStream != null) {
            new LineParser(4).parseStream(inputStream, this.lineSink, new LineParser.LineCallback() {
                @Override
                public void onLines(String[] columns) {
                    int rank;
                    String category = "";
                    try {
                        // A missing fourth column throws here and lands in the catch, so it gets
                        // rank -1 like an empty or non-numeric value; "12" gives 12 and "abc"
                        // gives -1.
                        if (TextUtils.isEmpty(columns[3])) {
                            rank = -1;
                        } else {
                            rank = Integer.parseInt(columns[3]);
                        }
                    } catch (Exception e) {
                        rank = -1;
                    }
                    try {
                        // Rows with fewer than three columns keep an empty category and so stay
                        // out of entriesByCategory.
                        if (columns.length >= 3) {
                            category = columns[2];
                        }
                    } catch (Exception e) {
                    }
                    try {
                        PhoneEntryRepository.this.entries.add(new ContactEntry(columns[0], columns[1], category, rank));
                        if (!TextUtils.isEmpty(category)) {
                            ArrayList group = (ArrayList) PhoneEntryRepository.this.entriesByCategory.get(category);
                            if (group == null) {
                                group = new ArrayList();
                            }
                            group.add(new ContactEntry(columns[0], columns[1], category, rank));
                            PhoneEntryRepository.this.entriesByCategory.put(category, group);
                        }
                        // Rank 0 and the -1 fallback are both excluded.
                        if (rank > 0) {
                            PhoneEntryRepository.this.rankedEntries.add(new ContactEntry(columns[0], columns[1], category, rank));
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // Sorted once, after parseStream returns; for example, ranks 5, 1, 3 end up as 1, 3,
            // 5.
            Collections.sort(this.rankedEntries, new RankComparator());
        }
    }

    private String dataFilePath() {
        return FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "yp_nums.data");
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
        // New collections on each initialize, so a reload does not append to rows from an earlier
        // load.
        this.entries = new ArrayList(300);
        this.rankedEntries = new ArrayList(300);
        this.entriesByCategory = new LinkedHashMap(300);
        SmsRecord updatedInfo = getDownloadedRecord();
        // A downloaded data file newer than the bundled one takes precedence over the asset
        if (updatedInfo != null && updatedInfo.amountValue() > getBuiltinRecord().amountValue()) {
            loadEntries(FileLoader.openStream(dataFilePath()));
        } else {
            try {
                // The bundled asset has the same file name. An IOException is only printed, which
                // leaves all three views empty.
                loadEntries(ServiceLocator.getInstance().getContext().getAssets().open("yp_nums.data"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renames the file named by the task's tag onto dataFilePath and returns true only if the
     * rename succeeds. Listeners are called after the synchronized block, so their code runs
     * without this object's monitor held.
     */
    @Override
    public boolean matches(SmsTask smsTask) {
        boolean renameFile = false;
        synchronized (this) {
            if (FileUtils.renameFile(smsTask.getTag(), dataFilePath())) {
                setUnInited();
                renameFile = true;
            }
        }
        if (renameFile) {
            notifyListeners();
        }
        return renameFile;
    }

    /**
     * Swaps in empty collections. Lists or maps already handed out by the getters are separate
     * objects and keep the old rows.
     */
    @Override
    public void onClearInitedState() {
        this.entries = new ArrayList(1);
        this.rankedEntries = new ArrayList(1);
        this.entriesByCategory = new HashMap(1);
    }

    /**
     * Deletes the downloaded file when there is no download record or its amountValue does not
     * exceed the built-in one (for example 5 against 7); the record is cleared only if one
     * existed. A download of 9 against 7 is kept.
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

    /**
     * Builds a new list of (name, number) pairs in file order, or returns null when
     * checkInitAndUpgrade fails.
     */
    @Override
    public ArrayList<Pair<String, String>> getPairs() {
        ArrayList<Pair<String, String>> pairs;
        synchronized (this) {
            if (checkInitAndUpgrade()) {
                pairs = new ArrayList();
                for (ContactEntry contactEntry : this.entries) {
                    pairs.add(new Pair(contactEntry.name, contactEntry.number));
                }
            } else {
                pairs = null;
            }
        }
        return pairs;
    }

    /**
     * An exception thrown by one listener is printed, and the loop goes on to the next listener.
     */
    public void notifyListeners() {
        for (Listener listener : this.listeners) {
            if (listener != null) {
                try {
                    listener.onUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    /**
     * Clears the record, deletes the downloaded file and calls setUnInited under one lock, so the
     * steps don't interleave with matches or the getters. Unlike matches, it notifies no
     * listeners.
     */
    @Override
    public void reset() {
        synchronized (this) {
            clearRecord();
            FileUtils.deleteFile(dataFilePath());
            setUnInited();
        }
    }

    /**
     * Returns the live list, not a copy, so callers share it with this repository.
     */
    @Override
    public ArrayList<ContactEntry> getAllRecords() {
        synchronized (this) {
            if (checkInitAndUpgrade()) {
                return this.entries;
            }
            return null;
        }
    }

    /**
     * Returns the live map, whose keys are the category column values.
     */
    @Override
    public Map<String, ArrayList<ContactEntry>> getRecordsByNumberMap() {
        synchronized (this) {
            if (checkInitAndUpgrade()) {
                return this.entriesByCategory;
            }
            return null;
        }
    }

    /**
     * Returns the live list of positive-rank rows, sorted by rank.
     */
    @Override
    public ArrayList<ContactEntry> getRecentRecords() {
        synchronized (this) {
            if (checkInitAndUpgrade()) {
                return this.rankedEntries;
            }
            return null;
        }
    }

    /**
     * Returns null both for a category with no rows and when checkInitAndUpgrade fails, and
     * callers can't tell the two apart.
     */
    @Override
    public ArrayList<ContactEntry> getRecordsByNumber(String category) {
        synchronized (this) {
            if (checkInitAndUpgrade()) {
                return (ArrayList) this.entriesByCategory.get(category);
            }
            return null;
        }
    }
}
