/*
 * Fronts BlockedCallTable for blocked calls and keeps a separate running count of new calls in the
 * shared KeyValueStore under "notify_new_call_count". insertCallIfNew raises that count only when
 * the table really stored a row, while getNewCallCount and resetNewCallCount read and zero it. The
 * count is independent of the table's new_flag column, so markAllRead leaves it unchanged and only
 * resetNewCallCount clears it. The two filter methods build WHERE fragments that callers pass back
 * into listCalls, clearCalls or the count methods.
 */
package com.evrovan.valdatra.framework.blocked;

import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;

import java.util.ArrayList;

public class BlockedCallRepository implements CallStore {

    public BlockedCallRepository(DatabaseProvider databaseProvider) {
        // Building the table object runs its CREATE TABLE IF NOT EXISTS, so the table exists
        // before any other call here.
        callTable = new BlockedCallTable(databaseProvider);
    }

    @Override
    public int countCallsWhere(String clause) {
        return callTable.queryInt(clause);
    }

    @Override
    public int countNewCalls() {
        return callTable.countNewCalls();
    }

    @Override
    public int countNewCallsWhere(String clause) {
        return callTable.countNewCallsWhere(clause);
    }

    @Override
    public boolean insertCallIfNew(String from, String callerName, long date,
                                   long ringingMoment, String remark, int newFlag) {
        boolean inserted = callTable.insertCallIfNew(from, callerName, date, ringingMoment, remark, newFlag);
        // A call dropped as a near-duplicate leaves the notification count unchanged.
        if (inserted) {
            incrementNewCallCount();
        }
        return inserted;
    }

    @Override
    public void markAllRead() {
        callTable.markAllRead();
    }

    @Override
    public void deleteCall(BlockedItem item) {
        callTable.deleteCall(item);
    }

    @Override
    public ArrayList<BlockedItem> listCalls(String clause) {
        return callTable.listCalls(clause);
    }

    @Override
    public String phoneNumberFilter(String phoneNumber) {
        // The %% becomes a literal %, giving a suffix match: for "12345" the fragment is
        // phone_number LIKE '%12345', which matches any stored number ending in those digits.
        return String.format("%s LIKE '%%%s'", "phone_number", phoneNumber);
    }

    @Override
    public String regionFilter(String region) {
        return String.format("%s = '%s'", "region_code", region);
    }

    @Override
    public void clearCalls(String clause) {
        callTable.clearCalls(clause);
    }

    @Override
    public int getNewCallCount() {
        return preferences().getInt(notifyCountKey, 0);
    }

    @Override
    public void resetNewCallCount() {
        preferences().putInt(notifyCountKey, 0);
    }

    private KeyValueStore preferences() {
        return ServiceLocator.getInstance().getService(KeyValueStore.class);
    }

    /**
     * Read-then-write on the store: a count of 4 is read and 5 is written back.
     */
    private void incrementNewCallCount() {
        int count = preferences().getInt(notifyCountKey, 0);
        preferences().putInt(notifyCountKey, count + 1);
    }

    private final String notifyCountKey = "notify_new_call_count";

    private BlockedCallTable callTable;
}
