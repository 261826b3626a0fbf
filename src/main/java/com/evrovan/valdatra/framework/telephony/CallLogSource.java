package com.evrovan.valdatra.framework.telephony;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Map;

/**
 * Call records grouped by number; Listener2 hears onUpdate when the records change.
 */
public interface CallLogSource {
    interface Listener2 {
        public void onUpdate();
    }

    ArrayList<ContactEntry> getRecordsByNumber(String number);

    ArrayList<ContactEntry> getRecentRecords();

    ArrayList<ContactEntry> getAllRecords();

    ArrayList<Pair<String, String>> getPairs();

    void addListener(Listener2 listener);

    Map<String, ArrayList<ContactEntry>> getRecordsByNumberMap();
}
