package com.dramelix.search;

import java.util.ArrayList;
import java.util.Collections;

public class RankManager {

    private static RankManager instance = new RankManager();

    public synchronized static RankManager getInstance() {
        synchronized (instance) {
            if (null == instance) {
                instance = new RankManager();
            }
        }

        return instance;
    }

    /**
     * Decay uses count before the increment, so hits 1 to 3 use 0.5 and later ones 0.9057. Null
     * returns false with nothing changed.
     */
    public boolean updateScore(SearchItem item, long nodeTime) {
        if (item != null) {
            item.score = DecayMath.decayScore(item.score, item.count, nodeTime, item.lastTime);
            item.lastTime = nodeTime;
            item.count += 1;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decays every item to now with no bonus and sets lastTime to now, so an immediate repeat
     * changes nothing (factor^0 is 1). Sorted highest first.
     */
    public void updateAllScores(ArrayList<SearchItem> items) {
        long nowTime = System.currentTimeMillis();

        for (SearchItem key : items) {
            key.score = DecayMath.initialScore(key.score, key.count, nowTime, key.lastTime);
            key.lastTime = nowTime;
        }

        sortByScore(items);
    }

    private void sortByScore(ArrayList<SearchItem> items) {
        Collections.sort(items, HitComparator.INSTANCE);
    }

}
