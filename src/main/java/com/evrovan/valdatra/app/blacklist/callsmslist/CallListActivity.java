/*
 * Shows the device call log as a checkable list so the user can pick numbers to add to the black
 * or white list. A background task reads the call log, drops numbers already in the active list,
 * keeps one row per number and at most 99 rows, then fills the adapter or shows the empty tip.
 * Observers on the call log and on contacts rerun the load on any change. When the base class
 * reports a confirmed selection through onOk, the chosen records are saved behind a loading
 * dialog, a BLACKLIST_DETAIL_UPDATE_ACTION broadcast is sent and the screen closes.
 */
package com.evrovan.valdatra.app.blacklist.callsmslist;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.blacklist.BlacklistAdapter;
import com.evrovan.valdatra.app.callrecord.CallRecord;
import com.evrovan.valdatra.app.callrecord.CallRecord2;
import com.evrovan.valdatra.app.callrecord.CallRecordFormatter;
import com.evrovan.valdatra.app.callrecord.CallRecrodItemView;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.phone.PhoneInfoService;
import com.evrovan.valdatra.app.ui.dialog.LoadingDialog;
import com.evrovan.valdatra.app.util.BlockList;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.app.callrecord.NumberTagInfo;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.framework.incoming.CallItem;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class CallListActivity extends CallSmsListBaseActivity {
    /**
     * Looked up lazily on first use by getCallDurationService.
     */
    private PhoneInfoService callDurationService = null;
    /**
     * Set by the dialog's cancel listener and read by the save loop; onOk clears it before each
     * run.
     */
    private boolean dialogCancelled = false;
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            dialogCancelled = true;
        }
    };
    protected ContentObserver callLogObserver = null;
    protected ContentObserver contactsObserver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data observer keeps the confirm bar in step with the row count of this adapter.
        adapter = new CallRecordListAdapter();
        adapter.registerDataSetObserver(dataObserver);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Observers are registered before the first load, so a change made during that load
        // triggers another one.
        registerCallLogObserver();
        registerContactsObserver();
        loadCallLog();
    }

    @Override
    void setItemChecked(View view, boolean checked) {
        CallRecrodItemView itemView = (CallRecrodItemView) view.findViewById(R.id.callrecord_itemview);
        itemView.setChecked(checked);
    }

    @Override
    protected void onDestroy() {
        unregisterCallLogObserver();
        unregisterContactsObserver();
        super.onDestroy();
    }

    /**
     * Each call queues a fresh task, so its seenNumbers map starts empty every time.
     */
    private void loadCallLog() {
        ServiceLocator service = ServiceLocator.getInstance();
        TaskExecutor executor = service.getService(TaskExecutor.class);
        executor.execute(new CallLogLoadTask());
    }

    private PhoneInfoService getCallDurationService() {
        if (callDurationService == null) {
            ServiceLocator service = ServiceLocator.getInstance();
            callDurationService = service.getService(PhoneInfoService.class);
        }
        return callDurationService;
    }

    @Override
    public void onOk(Object obj) {
        dialogCancelled = false;
        // Resets the badge count shared with BlacklistAdapter before new entries are added.
        BlacklistAdapter.newItemCount = 0;
        // The base class passes the adapter's checked items here, and the cast assumes they are
        // CallRecord objects.
        final ArrayList<CallRecord> selected = (ArrayList<CallRecord>) obj;
        LoadingDialog loadingDialog = new LoadingDialog(this, "正在添加黑名单......");
        loadingDialog.show(new Runnable() {

            @Override
            public void run() {
                addCallRecords(selected);
            }
        }, cancelListener);
    }

    private void addCallRecords(ArrayList<CallRecord> callRecords) {
        for (CallRecord record : callRecords) {
            // Once the dialog is cancelled, the remaining records are skipped, but records already
            // saved stay saved. The broadcast and finish still happen.
            if (!dialogCancelled) {
                addBlockRecord(record);
            }
        }

        Intent intent = new Intent();
        // Sent even when nothing was saved, so listeners refresh in every case.
        intent.setAction("BLACKLIST_DETAIL_UPDATE_ACTION");
        sendBroadcast(intent);
        finish();
    }

    protected ContentObserver getCallLogObserver() {
        if (callLogObserver == null) {
            // Created once and reused, so unregister passes the same instance that was registered;
            // the Handler is bound to the thread that first calls this getter.
            callLogObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    loadCallLog();
                }
            };
        }
        return callLogObserver;
    }

    protected void registerCallLogObserver() {
        // The true flag also watches descendant URIs, so a change to any call-log row reloads the
        // list.
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
                true, getCallLogObserver());
    }

    public void unregisterCallLogObserver() {
        getContentResolver().unregisterContentObserver(getCallLogObserver());
    }

    protected ContentObserver getContactsObserver() {
        if (contactsObserver == null) {
            contactsObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    loadCallLog();
                }
            };
        }
        return contactsObserver;
    }

    protected void registerContactsObserver() {
        // Contact edits change the names and contact status shown in the rows, which is why
        // contact changes also trigger a reload.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
                true, getContactsObserver());
    }

    public void unregisterContactsObserver() {
        getContentResolver().unregisterContentObserver(getContactsObserver());
    }

    class CallLogLoadTask extends BackgroundTask {
        /**
         * Records each number already listed, so a number that appears in several call entries
         * yields only its first row in the query's sort order.
         */
        private HashMap<String, Integer> seenNumbers = new HashMap<String, Integer>();

        @Override
        protected Object doWork() throws Exception {
            ArrayList<CallRecord2> recordArray = queryCallLog();
            return recordArray;
        }

        @Override
        protected void onCompletion(Object rec, Throwable t, boolean isCanceled) {
            showResult((ArrayList<CallRecord2>) rec, t, isCanceled);
        }

        protected ArrayList<CallRecord2> queryCallLog() throws Exception {
            // No projection or selection is given: all columns of all rows are read, in the
            // provider's default order.
            Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            ArrayList<CallRecord2> records = new ArrayList<CallRecord2>();
            try {
                if (null != cursor && cursor.getCount() > 0) {
                    // When a logtype column exists, only rows where it equals 100 are kept;
                    // without that column, every row is read.
                    boolean hasType = false;
                    String[] fields = cursor.getColumnNames();
                    for (String f : fields) {
                        if (f.equals("logtype")) {
                            hasType = true;
                            break;
                        }
                    }
                    int count = 0;
                    // Checking isCancelled on each row lets a superseded load stop early.
                    while (!isCancelled() && cursor.moveToNext()) {
                        try {
                            if (hasType) {
                                if (cursor.getInt(cursor.getColumnIndexOrThrow("logtype")) != 100) {
                                    continue;
                                }
                            }

                            CallRecord2 record = readCallRecord(cursor);
                            // Null records (empty number or already in the active list) and
                            // repeated numbers are skipped without counting.
                            if (null != record && seenNumbers.get(record.number) == null) {
                                seenNumbers.put(record.number, 1);
                                records.add(record);
                                count++;
                            } else {
                                continue;
                            }
                            // count is checked after each add, so the loop ends at 99 distinct
                            // numbers: the 99th add makes count 99, which is above 98.
                            if (count > 98) {
                                break;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even when the task is cancelled or a
                // row throws.
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return records;
        }

        protected void showResult(ArrayList<CallRecord2> records, Throwable t, boolean isCanceled) {
            // A null result, a cancelled task or an empty list all show the empty tip and hide the
            // confirm button; the Throwable itself is not reported.
            if (!isCancelled() && records != null && records.size() > 0) {
                ArrayList<CallItem> arr = new ArrayList<CallItem>();
                // Copied element by element because the adapter takes a list of CallItem.
                for (CallRecord2 r : records) {
                    arr.add(r);
                }
                adapter.setItems(arr);
                adapter.notifyDataSetChanged();
                hideEmptyTip();
                confirmButton.setVisibility(View.VISIBLE);
            } else {
                emptyTip.showEmpty();
                confirmButton.setVisibility(View.GONE);
            }
        }

        private CallRecord2 readCallRecord(Cursor cursor) {
            CallRecord2 record = null;
            String number = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
            // The lookup supplies the normalized number used for deduplication and saving, while
            // label keeps the raw call-log text.
            PhoneNumberInfo info = PhoneCallHelper2.getTelephonyService().lookupByNumber(number);
            // Rows whose number resolves empty, or that matchesFilter reports as already in the
            // active list, give a null record.
            if (!TextUtils.isEmpty(info.getNumber()) &&
                    !matchesFilter(info)) {
                record = new CallRecord2();
                record.label = number;
                record.isContact = BlockList.isContactBlacklisted(info);
                record.name = BlockList.lookupName(info);
                record.number = info.getNumber();
                record.type = cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE));
                record.time = cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE));
                record.duration = cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION));
                record.tag = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls._ID));
                // Restores the check mark from selectedKeys, so a reload started by an observer
                // keeps the user's picks; tag is the call-log row id.
                if (selectedKeys.contains(record.tag)) {
                    record.isIntercepted = true;
                } else {
                    record.isIntercepted = false;
                }
                // An incoming call for which the service reports a missed-call duration above zero
                // is shown as missed with that duration; for example, 5 turns an incoming entry
                // into a missed one lasting 5.
                if (record.type == CallLog.Calls.INCOMING_TYPE) {
                    long missedCallDuration = getCallDurationService().queryMissedCallDuration(info, record.time);
                    if (missedCallDuration > 0) {
                        record.type = CallLog.Calls.MISSED_TYPE;
                        record.duration = missedCallDuration;
                    }
                }
                NumberTagInfo callInfo = CallRecordFormatter.getInstance().
                        buildCallInfo(info, record.isContact);
                record.setInfo(callInfo);
            }
            return record;
        }
    }
}
