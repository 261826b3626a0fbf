/*
 * Keeps three keyword sources for SMS filtering: user-added black keywords in uaddkey.txt,
 * user-deleted keywords in udelkey.txt, and the keyword data, whose lines split into white
 * keywords and weighted, categorized entries. onInitialize loads both user files and then the
 * data, from the downloaded keyword.data when its record's amountValue beats the built-in one,
 * else from the bundled asset. Each getter and edit method locks the instance and calls
 * checkInitAndUpgrade first. Adding a black keyword also disables the matching entry and persists
 * it as deleted, so later loads skip it.
 */
package com.evrovan.valdatra.framework.sms.keyword;

import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.FileLoader;
import com.evrovan.valdatra.core.util.io.CachedDataReader;
import com.evrovan.valdatra.core.util.io.DefaultByteSource;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.core.util.io.LineParser;
import com.evrovan.valdatra.core.util.nativecodec.ByteStreamWrapper;
import com.evrovan.valdatra.framework.pingback.PingBackReporter;
import com.evrovan.valdatra.framework.update.AbstractUpdater;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Keyword store loaded from the keyword data and the user keyword files.
 */
public class KeywordStore2 extends AbstractUpdater implements KeywordStore {

    /**
     * loadKeywordData raises it to the longest lowercased entry keyword and nothing here lowers
     * it, even on clear; TextNormalizer uses it as the longest suffix to try.
     */
    public static int maxKeywordLength = 5;

    /**
     * Resolved once at class initialization, so ServiceLocator must already supply a data
     * directory when this class is first used.
     */
    private static final String addKeywordFile = FilePaths.joinPath(
            ServiceLocator.getInstance().getDataDir(), "uaddkey.txt");

    private static final String deleteKeywordFile = FilePaths.joinPath(
            ServiceLocator.getInstance().getDataDir(), "udelkey.txt");

    private Set<String> blackKeywords = null;
    private ArrayList<String> whiteKeywords = null;

    private ArrayList<KeywordEntry> entries = null;
    private HashMap<String, KeywordEntry> entryMap = null;

    private Set<String> deletedKeywords = null;
    public final static String keywordArchiveFile = FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "Keyword.gz");

    public KeywordStore2(SmsRecord asr) {
        super(asr);
    }

    @Override
    public Collection<String> getBlackKeywords() {
        synchronized (this) {
            if (!checkInitAndUpgrade())
                return new ArrayList<String>();
            // Never null: an uninitialized store yields a fresh empty list, otherwise a read-only
            // view of the live set, not a copy, so it reflects later adds and removes.
            return Collections
                    .unmodifiableCollection(blackKeywords == null ? new HashSet<String>(
                            0) : blackKeywords);
        }
    }

    @Override
    public Collection<String> getWhiteKeywords() {
        synchronized (this) {
            if (!checkInitAndUpgrade())
                return new ArrayList<String>();
            return Collections
                    .unmodifiableCollection(whiteKeywords == null ? new ArrayList<String>(
                            0) : whiteKeywords);
        }
    }

    @Override
    public Collection<KeywordEntry> getEntries() {
        synchronized (this) {

            if (!checkInitAndUpgrade())
                return new ArrayList<KeywordEntry>();
            return Collections
                    .unmodifiableCollection(entries == null ? new ArrayList<KeywordEntry>(
                            0) : entries);
        }
    }

    @Override
    public Map<String, KeywordEntry> getEntryMap() {
        synchronized (this) {
            if (!checkInitAndUpgrade())
                return new HashMap<String, KeywordEntry>();
            return Collections
                    .unmodifiableMap(entryMap == null ? new HashMap<String, KeywordEntry>(
                            0) : entryMap);
        }
    }

    private Set<String> loadWordFile(String path) {
        Set<String> ret = new HashSet<String>();
        // A missing file or a null read gives an empty set rather than null.
        if (!FileUtils.isFile(path)) {
            return ret;
        }
        String conten = FileUtils.readString(path);
        if (conten != null) {
            // Words are separated by CRLF, as joinWords writes them; empty pieces are skipped.
            String[] keywords = conten.split("\r\n");
            for (int i = keywords.length - 1; i >= 0; --i) {
                String key = keywords[i];
                if (!TextUtils.isEmpty(key))
                    ret.add(key);
            }
        }
        return ret;
    }

    private void loadAddedKeywords() {
        blackKeywords = loadWordFile(addKeywordFile);
    }

    private void loadDeletedKeywords() {
        deletedKeywords = loadWordFile(deleteKeywordFile);
    }

    private void loadKeywordData(InputStream is) {
        whiteKeywords = new ArrayList<String>();
        entryMap = new HashMap<String, KeywordEntry>();
        entries = new ArrayList<KeywordEntry>();
        LineParser parser = new LineParser(3);
        parser.parseStream(is, new CachedDataReader(new ByteStreamWrapper(new DefaultByteSource())), new LineParser.LineCallback(){
            @Override
            public void onLines(String[] entriee) {
                // Three fields per line: keyword, weight, category; a category of -1 marks a
                // lowercased white keyword, while entries keep the original text but are mapped by
                // the lowercased one.
                String keyLow = entriee[0].toLowerCase();
                if (entriee[2].equals("-1")){
                    whiteKeywords.add(keyLow);
                }else if (!deletedKeywords.contains(keyLow)){
                    KeywordEntry entry = new KeywordEntry(entriee[0], entriee[1], entriee[2]);
                    entries.add(entry);
                    entryMap.put(keyLow, entry);
                    if(keyLow.length() > maxKeywordLength)
                        maxKeywordLength = keyLow.length();
                }
            }
        });
    }

    @Override
    public void addBlackKeyword(String keywords) {
        synchronized (this) {
            if (!checkInitAndUpgrade())
                return;
            // The whole set is rewritten to uaddkey.txt; it is non-empty here, so writeText is
            // used directly.
            blackKeywords.add(keywords);
            FileUtils.writeText(addKeywordFile, joinWords(blackKeywords));
            // Disabling takes the same word out of weighted scoring and records it in udelkey.txt;
            // the nested lock is reentrant.
            disableKeyword(keywords);
        }
    }

    @Override
    public void removeBlackKeyword(String keywords) {
        synchronized (this) {
            if (!checkInitAndUpgrade())
                return;
            // Unknown words are ignored; removal from entries is exact, case-sensitive and stops
            // at the first match.
            if (!blackKeywords.contains(keywords))
                return;
            blackKeywords.remove(keywords);
            Iterator<KeywordEntry> iter = entries.iterator();
            while (iter.hasNext()) {
                KeywordEntry en = iter.next();
                if (en.getKeyword().equals(keywords)) {
                    iter.remove();
                    break;
                }
            }
            saveWordFile(addKeywordFile, blackKeywords);
        }
    }

    private void saveWordFile(String path, Set<String> words) {
        String content = joinWords(words);
        // An empty set deletes the file instead of writing an empty one.
        if (!TextUtils.isEmpty(content)) {
            FileUtils.writeText(path, content);
        } else {
            FileUtils.deleteFile(path);
        }
    }

    private void removeEntry(String keyword) {
        String keyLow = keyword.toLowerCase();
        // Matching is case-insensitive: 'ABC' removes the map key 'abc' and list entries whose
        // keyword lowercases to 'abc'.
        entryMap.remove(keyLow);
        Iterator<KeywordEntry> iter = entries.iterator();
        while (iter.hasNext()) {
            KeywordEntry en = iter.next();
            if (en.getKeyword().toLowerCase().equals(keyLow)) {
                iter.remove();
                // If already recorded as deleted, scanning stops; otherwise it is added and
                // udelkey.txt rewritten, so a word with no matching entry is never recorded.
                if (deletedKeywords.contains(keyLow)) {
                    break;
                }
                deletedKeywords.add(keyLow);
                saveWordFile(deleteKeywordFile, deletedKeywords);
            }
        }
    }

    private String joinWords(Set<String> words) {
        StringBuilder sb = new StringBuilder();

        for (String s : words) {
            // Every word, the last included, is followed by CRLF, which loadWordFile's split
            // tolerates.
            sb.append(s).append("\r\n");
        }

        return sb.toString();
    }

    @Override
    public void disableKeyword(String keyword) {
        synchronized (this) {
            if (!checkInitAndUpgrade())
                return;
            removeEntry(keyword);
        }
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
        loadAddedKeywords();
        loadDeletedKeywords();
        
        // data record
        SmsRecord local = getDownloadedRecord();
        // Same downloaded-versus-built-in choice as RegexRules; if the asset cannot be opened,
        // whiteKeywords, entries and entryMap stay null and the getters return empty containers.
        if (local != null && local.amountValue() > getBuiltinRecord().amountValue()) {
            loadKeywordData(FileLoader.openStream(keywordDataPath()));
        } else {
            try {
                loadKeywordData(ServiceLocator.getInstance().getContext().getAssets()
                        .open("keyword.data"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean matches(SmsTask task) {
        synchronized (this) {
            boolean result = false;
            // On a successful rename of the fetched file onto keyword.data, the store is marked
            // uninitialized and a counter is reported through PingBackReporter.
            if (FileUtils.renameFile(task.getTag(), keywordDataPath())) {
                setUnInited();
                result = true;
                ServiceLocator.getInstance().getService(PingBackReporter.class).increamentPingBackCount("up_KW_c");
            }
            return result;
        }
    }
    
    private String keywordDataPath() {
        return FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "keyword.data");
    }

    @Override
    public void onSvcUpgrade(int oldVersion, int newVersion) {
        SmsRecord local = getDownloadedRecord();
        // A downloaded file that is not newer than the built-in data is deleted.
        if (local == null || local.amountValue() <= getBuiltinRecord().amountValue()) {
            FileUtils.deleteFile(keywordDataPath());
        }
    }

    @Override
    public void onClearInitedState() {
            // Dropping every collection makes the next initialization reread both user files and
            // the data; maxKeywordLength keeps its value.
            blackKeywords = null;
            whiteKeywords = null;
            entries = null;
            entryMap = null;
            deletedKeywords = null;
    }

    @Override
    public void reset() {
        // The downloaded data and its record are discarded, but the user's added and deleted
        // keyword files are kept.
        synchronized (this) {
            clearRecord();
            FileUtils.deleteFile(keywordDataPath());
            setUnInited();
        }
    }
}
