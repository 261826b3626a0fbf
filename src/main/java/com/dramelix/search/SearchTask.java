package com.dramelix.search;

import android.content.Context;
import android.os.Handler;

import com.dramelix.os.SmsDatabaseHelper;

import java.util.ArrayList;

/**
 * Records a hit for the item whose key equals keyword, saves it, re-sorts results in place, then
 * posts message 0 with results.
 */
public class SearchTask implements Runnable {
    private final Context context;
    private final Handler handler;
    private final ArrayList<SearchItem> results;
    private final String keyword;

    public SearchTask(Context context, Handler handler, ArrayList<SearchItem> results, String keyword) {
        this.context = context;
        this.handler = handler;
        this.results = results;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        SearchItem item = null;
        for (SearchItem key : results) {
            if (key.tssid.equals(keyword)) {
                item = key;
                break;
            }
        }

        if (item != null) {
            SmsDatabaseHelper helper = SmsDatabaseHelper.getInstance(context);
            // Whether a stored row exists decides update or insert below.
            boolean b = helper.loadMainListItem(item);

            RankManager manager = RankManager.getInstance();
            // Scoring must come before the save so the stored row carries the new score.
            manager.updateScore(item, System.currentTimeMillis()); /* Do not use node.lastTime here!!! */

            if (b) {
                helper.updateMainListItem(item);
            } else {
                helper.insertMainListItem(item);
            }

            manager.updateAllScores(results);
        }

        // Sent even when no key matched; results then stay in their previous order.
        handler.sendMessage(handler.obtainMessage(0, results));
    }

}
