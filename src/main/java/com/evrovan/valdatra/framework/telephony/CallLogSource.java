package com.evrovan.valdatra.framework.telephony;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Map;

/**
 * Common numbers grouped by category; Listener hears onUpdate when the records change.
 */
public interface CallLogSource {
    interface Listener {
        public void onUpdate();
    }

    ArrayList<ContactEntry> getRecordsByNumber(String category);

    ArrayList<ContactEntry> getRecentRecords();

    ArrayList<ContactEntry> getAllRecords();

    ArrayList<Pair<String, String>> getPairs();

    void addListener(Listener listener);

    Map<String, ArrayList<ContactEntry>> getRecordsByNumberMap();
}
