/*
 * Fronts SmsTable for blocked SMS and adds change notification plus a new-SMS count kept in
 * KeyValueStore under "notify_new_sms_count". Inserts and clearSms send an app-wide broadcast and
 * then call the registered RefreshCallback listeners. Changes to the read flag call only the
 * listeners. Inserts also raise the count, which getNewSmsCount reads and resetNewSmsCount zeroes.
 * Report-status updates and deleteSms notify no one.
 */
package com.evrovan.valdatra.framework.blocked;

import android.content.Intent;

import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.framework.incoming.CallItemExtra;

import java.util.ArrayList;
import java.util.List;

public class SmsRepository implements ReportDataSource {

    public SmsRepository(DatabaseProvider databaseProvider) {
        smsTable = new SmsTable(databaseProvider);
    }

    @Override
    public int countSmsWhere(String clause) {
        return smsTable.queryInt(clause);
    }

    @Override
    public int querySimId(BlockedCallRecord item) {
        return smsTable.querySimId(item);
    }

    @Override
    public void insertSms(String from, String callerName, long date, String content,
                          int newFlag, int msgType, int category, String remark, int simId, boolean fakeCellerStation) {
        // If the table insert throws, the broadcast, listener calls and count increment are all
        // skipped.
        smsTable.insertSms(from, callerName, date, content, newFlag, msgType, category, remark, simId, fakeCellerStation);

        notifyChanged();

        incrementNewSmsCount();
    }

    @Override
    public void insertSmsWithSimId(String from, String callerName, long date, String content, int newFlag, int msgType, int category, String remark,
                                   String status, int simId) throws Exception {
        smsTable.insertSmsWithSimId(from, callerName, date, content, newFlag, msgType, category, remark, status, simId);

        notifyChanged();

        incrementNewSmsCount();
    }

    @Override
    public void markReportFailed(String phoneNumber, long date) {
        smsTable.markReportFailed(phoneNumber, date);
    }

    @Override
    public List<CallItemExtra> listOmittedReports() {
        return smsTable.listOmittedReports();
    }

    @Override
    public List<CallItemExtra> listBlockFailedReports() {
        return smsTable.listBlockFailedReports();
    }

    @Override
    public void markBlockFailedReported() {
        smsTable.markBlockFailedReported();
    }

    @Override
    public void markOmitFailedReported() {
        smsTable.markOmitFailedReported();
    }

    @Override
    public int countNewSms() {
        return smsTable.countNewSms();
    }

    @Override
    public void clearNewFlags() {
        // Only in-process listeners are told of read-flag changes; no broadcast is sent.
        smsTable.clearNewFlags();
        notifyListeners();
    }

    @Override
    public void markRead(BlockedCallRecord item) {
        smsTable.markRead(item);
        notifyListeners();
    }

    @Override
    public ArrayList<BlockedCallRecord> listSms(String clause) {
        return smsTable.listSms(clause);
    }

    @Override
    public void clearSms(String clause) {
        smsTable.clearSms(clause);
        notifyChanged();
    }

    @Override
    public int countNewSmsWhere(String clause) {
        return smsTable.countNewSmsWhere(clause);
    }

    /**
     * Neither a broadcast nor a listener call follows a delete.
     */
    @Override
    public boolean deleteSms(String phoneNumber, long date) {
        return smsTable.deleteSms(phoneNumber, date);
    }

    @Override
    public int getNewSmsCount() {
        return preferences().getInt(notifyCountKey, 0);
    }

    @Override
    public void resetNewSmsCount() {
        preferences().putInt(notifyCountKey, 0);
    }

    /**
     * Broadcasts first so other components hear the change, then calls the in-process listeners.
     */
    private void notifyChanged() {
        Intent intent = new Intent();
        intent.setAction("com.evrovan.valdatra.freamwork.blocked.SPAM_MESSAGE_RECEIVER_INTENT");
        ServiceLocator.getInstance().getContext().sendBroadcast(intent);

        notifyListeners();
    }

    private void notifyListeners() {
        // The size is read once, so listeners must not add or remove callbacks while being
        // notified.
        for (int i = 0, l = listeners.size(); i < l; i++) {
            listeners.get(i).onDataChanged();
        }
    }

    @Override
    public ArrayList<BlockedCallRecord> listSmsAfter(long date) {
        return smsTable.listSmsAfter(date);
    }

    private KeyValueStore preferences() {
        return ServiceLocator.getInstance().getService(KeyValueStore.class);
    }

    /**
     * Read-then-write on the store: a count of 2 is read and 3 is written back.
     */
    private void incrementNewSmsCount() {
        int count = preferences().getInt(notifyCountKey, 0);
        preferences().putInt(notifyCountKey, count + 1);
    }

    @Override
    public void addListener(RefreshCallback callback) {
        // No duplicate check, so a callback added twice is notified twice.
        listeners.add(callback);
    }

    @Override
    public void removeListener(RefreshCallback callback) {
        // Removes every entry that is this exact object. Walking backwards keeps removals from
        // shifting entries not yet checked.
        for (int i = listeners.size() - 1; 0 <= i; --i) {
            if (listeners.get(i) == callback) {
                listeners.remove(i);
            }
        }
    }

    /**
     * Kept apart from the call repository's key, so the SMS and call counts are independent.
     */
    private final String notifyCountKey = "notify_new_sms_count";

    private SmsTable smsTable;

    private List<RefreshCallback> listeners = new ArrayList<>();

}
