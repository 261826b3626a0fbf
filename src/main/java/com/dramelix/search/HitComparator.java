package com.dramelix.search;

import java.util.Comparator;

/**
 * Higher score first; equal scores, or a NaN on either side, compare as 0.
 */
public class HitComparator implements Comparator {
    public static final HitComparator INSTANCE = new HitComparator();

    private HitComparator() {

    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareScore((SearchItem) o1, (SearchItem) o2);
    }

    public int compareScore(SearchItem t1, SearchItem t2) {
        if (t1.score < t2.score) {
            return 1;
        } else if (t1.score > t2.score) {
            return -1;
        } else {
            return 0;
        }
    }

}
