/*
 * Combines five incremental search workers into one ranked contact result. Workers are fetched
 * lazily in initialize, along with comparators built from last-called data. collectSearch feeds
 * each typed character to every worker and keeps only the hits produced by the last character,
 * while collectAfterDelete steps every worker back one character. Both assemble the list in a
 * fixed order: prefix name hits, primary number hits and loader number hits, then a split index,
 * then full-index name hits and full-index number hits. Each group is sorted by its own
 * comparator.
 */
package com.evrovan.valdatra.framework.bigram;

import android.text.TextUtils;
import android.util.SparseArray;

import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class ContactSearchEngine implements SearchEngine {
    private ContactIndexManager contactIndexManager = null;
    /**
     * nameWorker and numberWorker come from the SearchIndexProvider.
     */
    private NameSearchWorker nameWorker = null;
    private NumberSearchWorker numberWorker = null;

    /**
     * numberWorkerSecondary comes from the loader, while nameWorkerSecondary and
     * numberWorkerTertiary come from the ContactIndexManager's full index. Any of the five may
     * stay null if its source returns null, so every use is null-checked.
     */
    private NumberSearchWorker numberWorkerSecondary = null;
    private NameSearchWorker nameWorkerSecondary = null;
    private NumberSearchWorker numberWorkerTertiary = null;

    private ContactSearchLoader frequencyDataSource;
    /**
     * The comparators are built in initialize from the loader's last-called maps, so initialize
     * must run before either collect method.
     */
    private PrefixFrequencyComparator prefixComparator;
    private FrequencyNameComparator frequencyComparator;
    private NumberFrequencyComparator numberComparator;
    private LastCallTimeComparator lastCallComparator;

    private SearchIndexProvider indexProvider;

    @Override
    public SearchResult search(String query) {
        // Plain search returns a result with no hits, labelled with the query; the dispatcher uses
        // it for an empty query and as a fallback.
        return emptySearch(query);
    }

    @Override
    public SearchResult searchWithLabel(String query, String displayLabel) {
        return collectSearch(query, displayLabel);
    }

    @Override
    public SearchResult searchAfterDelete(boolean isEmpty,
            String displayLabel) {
        return collectAfterDelete(isEmpty, displayLabel);
    }

    public ContactSearchEngine(SearchIndexProvider snKdCachedFactory,
            ContactSearchLoader loader,
            ContactIndexManager contactIndexManager) {
        this.frequencyDataSource = loader;
        this.indexProvider = snKdCachedFactory;
        this.contactIndexManager = contactIndexManager;
    }

    /**
     * Handles one deleted character: every worker steps back one position, and the hits are
     * regrouped in the same order as in collectSearch. isEmpty is passed unchanged to each
     * worker's delete call.
     */
    public RankedResult collectAfterDelete(boolean isEmpty, String displayLabel) {
        ArrayList<Object> allRes = new ArrayList<Object>();
        //最近联系人搜索
        //prefix
        ArrayList<Object> nameResultSu = new ArrayList<Object>(0);
        if (nameWorker != null) {
            nameResultSu.addAll(nameWorker.queryAll(isEmpty));
        }
        Collections.<Object>sort(nameResultSu, prefixComparator);
        allRes.addAll(nameResultSu);
        // 姓名数字
        ArrayList<SearchHit> numResults = new ArrayList<SearchHit>(0);
        if (numberWorker != null) {
            numResults.addAll(numberWorker.deleteDigit(isEmpty));
        }
        Collections.<SearchHit>sort(numResults, frequencyComparator);
        allRes.addAll(numResults);

        //最近通话记录联系人
        if (numberWorkerSecondary != null) {
            ArrayList<SearchHit> numRemains = numberWorkerSecondary
                    .deleteDigit(isEmpty);
            Collections.<SearchHit>sort(numRemains, lastCallComparator);
            allRes.addAll(numRemains);
        }

        // nameNumSplit counts the hits from the first three workers and marks where the full-index
        // part of the list begins.
        int nameNumSplit = allRes.size();
        //全量搜索部分
        //名字
        ArrayList<Object> names = new ArrayList<Object>();
        if (nameWorkerSecondary != null) {
            names.addAll(nameWorkerSecondary.queryAll(isEmpty));
        }
        Collections.<Object>sort(names, numberComparator);//sort names.
        allRes.addAll(names);

        // 数字
        ArrayList<SearchHit> previousNumResults = new ArrayList<SearchHit>(0);
        if (numberWorkerTertiary != null) {
            previousNumResults.addAll(numberWorkerTertiary.deleteDigit(isEmpty));
        }
        // These hits are sorted by last-call time and appended to allRes, as in collectSearch.
        Collections.<SearchHit>sort(previousNumResults, lastCallComparator);
        allRes.addAll(previousNumResults);

        return new RankedResult(allRes, displayLabel, nameNumSplit);
    }

    public RankedResult collectSearch(String query, String displayLabel) {

        if(TextUtils.isEmpty(query)){
            return null;
        }

        ArrayList<Object> allRes = new ArrayList<Object>();
        //最近联系人搜索
        // 非末字母
        for (int i = 0; i < query.length() - 1; i++) {
            char ch = query.charAt(i);
            if (nameWorker != null) {
                nameWorker.queryChar(ch, false);
            }
            if (numberWorker != null) {
                numberWorker.appendDigit(ch, false);
            }

            if (numberWorkerSecondary != null) {
                numberWorkerSecondary
                        .appendDigit(ch, false);
            }
            if (nameWorkerSecondary != null) {
                nameWorkerSecondary.queryChar(ch, false);
            }
            if (numberWorkerTertiary != null) {
                numberWorkerTertiary.appendDigit(ch, false);
            }
        }

        // 末字母
        // prefix
        ArrayList<Object> nameResultSu = new ArrayList<Object>(0);
        // Only the last character is fed with force true, and only its results are collected.
        char lastCh = query.charAt(query.length() - 1);
        if (nameWorker != null) {
            nameResultSu.addAll(nameWorker.queryChar(lastCh, true));
        }
        // Prefix-index name hits come first: full-name matches go ahead of partial ones, then hits
        // are ordered by last-called value, then by Chinese collation.
        Collections.<Object>sort(nameResultSu, prefixComparator);
        allRes.addAll(nameResultSu);
        // 姓名数字
        ArrayList<SearchHit> numResults = new ArrayList<SearchHit>(0);
        if (numberWorker != null) {
            numResults.addAll(numberWorker.appendDigit(lastCh, true));
        }
        // Primary number hits are ordered by the last-called value for the contact id, then by
        // name.
        Collections.<SearchHit>sort(numResults, frequencyComparator);
        allRes.addAll(numResults);

        //最近通话记录联系人
        if (numberWorkerSecondary != null) {
            ArrayList<SearchHit> numRemains = numberWorkerSecondary
                    .appendDigit(lastCh, true);
            // Loader hits are ordered with the newest call time first.
            Collections.<SearchHit>sort(numRemains, lastCallComparator);
            allRes.addAll(numRemains);
        }

        int nameNumSplit = allRes.size();
        //全量搜索部分
        //名字
        ArrayList<Object> names = new ArrayList<Object>();
        if (nameWorkerSecondary != null) {
            names.addAll(nameWorkerSecondary.queryChar(lastCh, true));
        }
        // Full-index name hits rank by the last-called value of each contact's first number, with
        // full-name matches placed first.
        Collections.<Object>sort(names, numberComparator);//sort names.
        allRes.addAll(names);

        // 数字
        ArrayList<SearchHit> previousNumResults = new ArrayList<SearchHit>(0);
        if (numberWorkerTertiary != null) {
            previousNumResults.addAll(numberWorkerTertiary.appendDigit(lastCh,
                    true));
        }
        Collections.<SearchHit>sort(previousNumResults, lastCallComparator);
        allRes.addAll(previousNumResults);

        return new RankedResult(allRes, displayLabel, nameNumSplit);
    }

    /**
     * Clears the typed state of all five workers so the next query starts from nothing; the
     * dispatcher calls this when the query becomes empty.
     */
    @Override
    public void reset() {
        if (nameWorker != null) {
            nameWorker.release();
        }
        if (numberWorker != null) {
            numberWorker.clear();
        }
        if (numberWorkerSecondary != null) {
            numberWorkerSecondary.clear();
        }
        if (nameWorkerSecondary != null) {
            nameWorkerSecondary.release();
        }
        if (numberWorkerTertiary != null) {
            numberWorkerTertiary.clear();
        }
    }

    /**
     * Fetches each worker only while it is still null, so repeated calls keep the existing
     * workers. All four comparators are rebuilt from fresh last-called data on every call. This
     * method always returns true.
     */
    @Override
    public synchronized boolean initialize() {
        if (nameWorker == null) {
            nameWorker = indexProvider.getNameWorker();
        }
        if (numberWorker == null) {
            numberWorker = indexProvider.getNumberWorker();
        }

        if (numberWorkerSecondary == null) {
            numberWorkerSecondary = frequencyDataSource.newSearch();
        }
        if (nameWorkerSecondary == null) {
            nameWorkerSecondary = contactIndexManager.createNameWorker();
        }
        if (numberWorkerTertiary == null) {
            numberWorkerTertiary = contactIndexManager.createNumberWorker();
        }

        // The first map is keyed by contact id and the second by number string; the comparators
        // read a missing entry as 0.
        SparseArray<Long> latestContacts = frequencyDataSource.getContactLastCalled();
        HashMap<String, Long> latestNumbers = frequencyDataSource.getNumberLastCalled();
        prefixComparator = new PrefixFrequencyComparator(
                (latestContacts));
        frequencyComparator = new FrequencyNameComparator(
                 (latestContacts));
        numberComparator = new NumberFrequencyComparator(
                latestNumbers);
        lastCallComparator = new LastCallTimeComparator();
        return true;
    }

    public SearchResult emptySearch(String query) {
        return new RankedResult(null, query, 0);
    }

    /**
     * Orders hits by lastCallTime, newest first. With times 100 and 200, rhs minus lhs is 100, so
     * the 200 hit sorts first. The sign is taken from the long difference instead of casting it to
     * int. Any exception, such as a non-SearchHit argument, is printed and the pair counts as
     * equal.
     */
    public static class LastCallTimeComparator implements Comparator<Object> {

        @Override
        public int compare(Object lhs, Object rhs) {
            int compar = 0;
            try {
                ContactInfo lhsInfo = ((SearchHit) lhs).getContact();
                ContactInfo rhsInfo = ((SearchHit) rhs).getContact();
                long freDiff = rhsInfo.lastCallTime - lhsInfo.lastCallTime;
                compar = (freDiff > 0) ? 1 : ((freDiff < 0) ? -1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return compar;
        }

    }

    /**
     * Ranks prefix name hits. A hit whose total hit length equals its name length beats one that
     * does not. Within the same group, the larger value stored for the contact id comes first, and
     * equal values fall back to Chinese-locale collation of the names. For names "ab" and "abcd"
     * that both have hit length 2, "ab" is a full hit and sorts first. Exceptions are swallowed
     * and give 0.
     */
    public static class PrefixFrequencyComparator implements
            Comparator<Object> {
        private final SparseArray<Long> latestMap;
        Collator collator = Collator.getInstance(Locale.CHINA);

        public PrefixFrequencyComparator(
                SparseArray<Long> frequencies) {
            super();
            // A null map becomes an empty one, so every contact id reads as 0.
            this.latestMap = (frequencies == null) ? new SparseArray<Long>() : frequencies;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            int compar = 0;
            try {
                ContactInfo lhsInfo = ((SearchHit) lhs).getContact();
                ContactInfo rhsInfo = ((SearchHit) rhs).getContact();
                String lhsName = lhsInfo.name;
                String rhsName = rhsInfo.name;
                int lhsHitLength = ((SearchHit) lhs).getTotalHitLength();

                int rhsHitLength = ((SearchHit) rhs).getTotalHitLength();
                boolean lhsName_hit = lhsHitLength == lhsName.length();
                boolean rhsName_hit = rhsHitLength == rhsName.length();

                // SparseArray.get with a default returns 0 for contact ids that are not present.
                Long lhsFre = this.latestMap.get(lhsInfo.getContactId(), 0L);
                Long rhsFre = this.latestMap.get(rhsInfo.getContactId(), 0L);
                long freDiff = rhsFre - lhsFre;

                if (lhsName_hit && rhsName_hit) {
                    compar = (freDiff > 0) ? 1 : ((freDiff < 0) ? -1 : 0);
                    if (freDiff == 0) {
                        compar = collator.compare(lhsName, rhsName);
                    }
                } else if (lhsName_hit) {
                    compar = -1;
                } else if (rhsName_hit) {
                    compar = 1;
                } else {
                    compar = (freDiff > 0) ? 1 : ((freDiff < 0) ? -1 : 0);
                    if (freDiff == 0) {
                        compar = collator.compare(lhsName, rhsName);
                    }
                }
            } catch (Exception e) {

            }
            return compar;
        }

    }

    /**
     * Orders number hits by the value stored for the contact id, larger first, then by
     * Chinese-locale name collation; unlike the prefix comparator, it ignores hit length. With
     * values 5 and 9, the hit with 9 sorts first.
     */
    public static class FrequencyNameComparator implements
            Comparator<Object> {
        private final SparseArray<Long> latestMap;
        Collator collator = Collator.getInstance(Locale.CHINA);

        public FrequencyNameComparator(
                SparseArray<Long> frequencies) {
            super();
            this.latestMap = frequencies == null ? new SparseArray<Long>() : frequencies;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            int compar = 0;
            try {
                ContactInfo lhsInfo = ((SearchHit) lhs).getContact();
                ContactInfo rhsInfo = ((SearchHit) rhs).getContact();
                String lhsName = lhsInfo.name;
                String rhsName = rhsInfo.name;

                Long lhsFre = this.latestMap.get(lhsInfo.getContactId(), 0L);
                Long rhsFre = this.latestMap.get(rhsInfo.getContactId(), 0L);
                long freDiff = rhsFre - lhsFre;
                compar = (freDiff > 0) ? 1 : ((freDiff < 0) ? -1 : 0);
                if (freDiff == 0)
                    compar = collator.compare(lhsName, rhsName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return compar;
        }

    }

    /**
     * Uses the same ranking as PrefixFrequencyComparator, but looks the value up in a HashMap by
     * the contact's first number string and reads a missing key as 0. Failures, such as an empty
     * number array, give 0 silently.
     */
    public static class NumberFrequencyComparator implements
            Comparator<Object> {
        private final HashMap<String, Long> latestMap;
        Collator collator = Collator.getInstance(Locale.CHINA);

        public NumberFrequencyComparator(
                HashMap<String, Long> frequencies) {
            super();
            this.latestMap = frequencies == null ? new HashMap<String, Long>()
                    : frequencies;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            int compar = 0;
            try {
                ContactInfo lhsInfo = ((SearchHit) lhs).getContact();
                ContactInfo rhsInfo = ((SearchHit) rhs).getContact();
                String lhsName = lhsInfo.name;
                String rhsName = rhsInfo.name;
                int lhsHitLength = ((SearchHit) lhs).getTotalHitLength();

                int rhsHitLength = ((SearchHit) rhs).getTotalHitLength();
                boolean lhsName_hit = lhsHitLength == lhsName.length();
                boolean rhsName_hit = rhsHitLength == rhsName.length();

                Long lhsFre = this.latestMap.get(lhsInfo.getNumbers()[0]);
                Long rhsFre = this.latestMap.get(rhsInfo.getNumbers()[0]);
                lhsFre = (null != lhsFre) ? lhsFre : 0L;
                rhsFre = (null != rhsFre) ? rhsFre : 0L;
                long freDiff = rhsFre - lhsFre;

                if (lhsName_hit && rhsName_hit) {
                    compar = (freDiff > 0) ? 1 : ((freDiff < 0) ? -1 : 0);
                    if (freDiff == 0) {
                        compar = collator.compare(lhsName, rhsName);
                    }
                } else if (lhsName_hit) {
                    compar = -1;
                } else if (rhsName_hit) {
                    compar = 1;
                } else {
                    compar = (freDiff > 0) ? 1 : ((freDiff < 0) ? -1 : 0);
                    if (freDiff == 0) {
                        compar = collator.compare(lhsName, rhsName);
                    }
                }
            } catch (Exception e) {
            }
            return compar;
        }

    }
}
