/*
 * Lists recent SMS and MMS inbox messages so the user can pick some to report. LoadSmsTask reads
 * the SMS inbox content provider, plus the SIM column on multi-SIM devices, and merges in MMS
 * inbox items from MmsReader sorted newest first. Tapping a row toggles its isMarked flag and the
 * count on the confirm button. Confirming runs on a TaskExecutor worker: each marked item is
 * stored in the SMS store and deleted from the system provider, then a posted task removes the
 * items from the list. CallItemExtra fields carry other meanings here: score holds the item kind,
 * callCount the message _id and smsCount the thread_id.
 */
package com.evrovan.valdatra.app.blocked.sms;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.blacklist.callsmslist.DateDescComparator;
import com.evrovan.valdatra.app.blocked.BlockedCallServices;
import com.evrovan.valdatra.app.sms.SmsBlockHelper;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.ReverseTLListItem;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.SlgConfirmButton;
import com.evrovan.valdatra.app.util.BlockList;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.framework.blocked.CallLogDao;
import com.evrovan.valdatra.framework.blocked.ReportDataSource;
import com.evrovan.valdatra.framework.incoming.CallItemExtra;
import com.evrovan.valdatra.framework.mms.MmsReader;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.dramelix.sim.DualSimUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.util.DebugLog;

public class ReportSMSActivity extends Activity implements
        OnItemClickListener {

    /**
     * These two values are written into CallItemExtra.score to tag each item's kind: typeSms for
     * SMS inbox rows and typeCallLog for MMS items. reportSmsList chooses the delete path from the
     * tag.
     */
    public final int typeCallLog = 100;
    public final int typeSms = 101;

    private ListView listView;

    private BlockedSmsListAdapter smsAdapter;

    protected LoadingEmptyTipView emptyTipView;

    private SlgConfirmButton confirmButton;

    final String inboxUri = "content://sms/inbox";

    private ValdatraActionBar actionBar;

    private View confirmParent;

    /**
     * Mirrors the number of marked items. onItemClick raises or lowers it on each toggle, and
     * onReportClick resets it to zero.
     */
    private int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_sms_layout);

        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        emptyTipView = (LoadingEmptyTipView) findViewById(R.id.block_report_empty_tip);
        emptyTipView
                .setVgContentView((ViewGroup) findViewById(R.id.report_content));
        // Tips start hidden, and setLoadingText then shows the loading tip until LoadSmsTask
        // delivers its result.
        emptyTipView.hideAll();

        confirmParent = findViewById(R.id.btn_report_confirm_parent);
        confirmButton = (SlgConfirmButton) findViewById(R.id.btn_report_confirm);
        confirmButton.setNumber(0);
        confirmButton.setBtnEnabledColor(Color.parseColor("#2D7800"));
        confirmButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onReportClick();
            }
        });

        smsAdapter = new BlockedSmsListAdapter();
        listView.setAdapter(smsAdapter);

        // The observer is registered before loading starts so that the confirm bar's visibility
        // follows the adapter contents. It ignores changes while the loading tip is showing.
        smsAdapter.registerDataSetObserver(adapterObserver);
        setLoadingText("正在加载...");

        TaskExecutor.getInstance().submit(new LoadSmsTask());

        initActionBar();
    }

    private void initActionBar() {
        actionBar = (ValdatraActionBar) findViewById(R.id.report_sms_action_bar);
        actionBar.bindActivity(
                (FrameLayout) findViewById(R.id.block_sms_main_view), this);
        actionBar.setTitle("举报短信");
    }

    private void setLoadingText(String text) {
        emptyTipView.showLoading(text);
    }

    private void updateEmptyState() {
        if (smsAdapter != null && smsAdapter.getCount() > 0) {
            emptyTipView.hideAll();
        } else {
            emptyTipView.showEmpty();
        }
    }

    /**
     * The SIM column is added to the projection only when hasSimData is true. parseSmsCursor reads
     * that column under the same flag, so both calls must get the same flag and column name. There
     * is no selection, and rows come newest first.
     */
    private Cursor queryInboxCursor(boolean hasSimData, String simColumn) {

        Uri url = Uri.parse(inboxUri);
        ContentResolver cr = getContentResolver();

        String[] projection = null;

        if (hasSimData) {
            projection = new String[] { "_id", "thread_id", "address", "person",
                    "body", "date", "type", "read", simColumn };
        } else {
            projection = new String[] { "_id", "thread_id", "address", "person",
                    "body", "date", "type", "read" };
        }

        String where = null;
        String sortOrder = "date desc";

        Cursor cur = cr.query(url, projection, where, null, sortOrder);

        return cur;
    }

    /**
     * The flag is flipped on the adapter's own item so that getSelectedItems sees it later. The
     * row icon is swapped directly on the tapped view rather than through a data-set refresh.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (v == null) {
            return;
        }

        CallItemExtra item = (CallItemExtra) smsAdapter.getItem(position);
        item.isMarked = !item.isMarked;
        if (item.isMarked) {
            selectedCount++;
            ((ReverseTLListItem) v)
                    .setImgResource(R.drawable.blacklist_icon_select);
        } else {
            selectedCount--;
            ((ReverseTLListItem) v)
                    .setImgResource(R.drawable.blacklist_icon_unselect);
        }
        confirmButton.setNumber(selectedCount);
    }

    /**
     * The counter and button are reset before submitting, even when submitReport returns early on
     * an empty selection.
     */
    private void onReportClick() {
        selectedCount=0;
        submitReport();
        confirmButton.setNumber(0);
    }

    /**
     * The selected list is captured before the worker runs, so later taps do not change what gets
     * reported.
     */
    private void submitReport() {
        final List<CallItemExtra> selected = smsAdapter.getSelectedItems();
        if (selected.size() == 0) {
            ToastManager.getInstance().show("请选择要举报的短信");
            return;
        }

        setLoadingText("正在举报");

        TaskExecutor.getInstance().submit(new Runnable() {
            public void run() {
                onReportSubmitted(ReportSMSActivity.this, selected);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Runs on the TaskExecutor worker started by submitReport, so the store inserts and provider
     * deletes stay off the calling thread. The adapter update, toast and empty-state refresh go
     * through TaskExecutor.post.
     */
    private void onReportSubmitted(final Context context,
            final List<CallItemExtra> selected) {
        reportSmsList(selected);

        TaskExecutor.getInstance().post(new Runnable() {
            public void run() {
                smsAdapter.removeSelectedItems();
                smsAdapter.notifyDataSetChanged();
                ToastManager.getInstance().show(R.string.block_report_ommit_success);

                updateEmptyState();
            }

        });
    }

    /**
     * For each item, the report record is inserted first, then the message is deleted. SMS rows go
     * through their conversation URI using thread_id and _id, and MMS items through MmsReader
     * using callCount. The arguments are positional: sourceText (the body) goes in as name,
     * dateText (empty for SMS rows) as body, and the report time as timestamp. The blocked count
     * is incremented once per item of either kind.
     */
    private void reportSmsList(List<CallItemExtra> items) {
        for (CallItemExtra i : items) {
            reportSmsToServer(i.number, i.sourceText, i.dateText,
                    System.currentTimeMillis(), i.score, 0, "report", i.simSlot);

            if (i.score == typeSms) {
                deleteConversation(i.smsCount, i.callCount);
            } else if (i.score == typeCallLog) {
                MmsReader.getInstance().deleteMessage(i.callCount);
            }

            SmsBlockHelper.incrementBlockedCount();
        }
    }

    private void deleteConversation(int threadId, int messageId) {

        String where = "_id=" + messageId;

        Uri CONVERSATION_CONTENT_URI = Uri.parse("content://sms/conversations/"
                + threadId);

        getContentResolver().delete(CONVERSATION_CONTENT_URI, where, null);
    }

    /**
     * Inserts a record into the SMS store with reportType 0, the given direction and the fixed tag
     * "report_ommit_fail", then refreshes the blocked-call notifications. Exceptions are logged
     * and dropped, so the caller still deletes the message.
     */
    private void reportSmsToServer(final String phoneNumber, final String name,
            final String body, final long timestamp, final int matchLevel,
            final int reportType, final String direction, final int dualSimInfo) {
        try {

            ReportDataSource smsStore = ServiceLocator
                    .getInstance().getService(CallLogDao.class).getSmsStore();
            smsStore.insertSmsWithSimId(phoneNumber, body, timestamp, name, 0,
                    matchLevel, reportType, direction, "report_ommit_fail", dualSimInfo);

            BlockedCallServices.refreshNotifications();

        } catch (Exception e) {
            DebugLog.log(e.toString());
        }
    }

    /**
     * Keeps the empty tip and confirm bar in step with the adapter: the bar is visible only while
     * at least one item is listed, and nothing changes while loading is shown.
     */
    protected DataSetObserver adapterObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            if (emptyTipView.isLoading()) {
                return;
            }

            if (smsAdapter.getCount() > 0) {
                emptyTipView.hideAll();
                confirmParent.setVisibility(View.VISIBLE);
            } else {
                emptyTipView.showEmpty();
                confirmParent.setVisibility(View.GONE);
            }
        }
    };

    class LoadSmsTask extends BackgroundTask {
        @Override
        protected Object doWork() throws Exception {
            return loadSmsItems();
        }

        @Override
        protected void onCompletion(Object result, Throwable error,
                boolean cancelled) {
            onLoadResult((ArrayList<CallItemExtra>) result, error, cancelled);
        }

        protected ArrayList<CallItemExtra> loadSmsItems() throws Exception {
            // The SIM column is used only on a multi-SIM device that also reports a non-empty
            // column name. Otherwise the query and parsing fall back to the single-SIM projection.
            boolean hasDualSim = DualSimUtil.isMultiSimDevice(ReportSMSActivity.this);
            String simColumn = null;
            if (hasDualSim) {
                simColumn = DualSimUtil
                        .getAddressColumnName(ReportSMSActivity.this);
                hasDualSim = !TextUtils.isEmpty(simColumn);
            }
            Cursor cur = queryInboxCursor(hasDualSim, simColumn);
            try {
                ArrayList<CallItemExtra> items = new ArrayList<CallItemExtra>();
                int count = 0;
                while (cur.moveToNext()) {
                    // The counter is tested before it is incremented. Rows with pre-increment
                    // values 0 through 100 are read, so at most 101 SMS rows are kept and the loop
                    // breaks on the 102nd.
                    if (count++ > 100) {
                        break;
                    }
                    CallItemExtra sms = parseSmsCursor(cur, hasDualSim,
                            simColumn);
                    if (null == sms) {
                        continue;
                    }
                    items.add(sms);
                }
                // The cursor is closed right after the SMS loop, before MMS loading. The finally
                // block closes it again only if that step was skipped by an exception.
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
                // MMS items are tagged typeCallLog and kept only when their name is non-empty and
                // BlockList does not report that name as blacklisted.
                ArrayList<CallItemExtra> mmsItems = MmsReader.getInstance()
                        .getInboxMessages();
                if (mmsItems != null && mmsItems.size() > 0) {
                    for (CallItemExtra mmItem : mmsItems) {
                        mmItem.score = typeCallLog;
                        if (!TextUtils.isEmpty(mmItem.name)) {
                            if (!BlockList.isNumberBlacklisted(mmItem.name)) {
                                items.add(mmItem);
                            }
                        }
                    }
                }
                // DateDescComparator orders the merged SMS and MMS items together.
                Collections.sort(items, new DateDescComparator());
                return items;
            } finally {
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
            }
        }

        /**
         * A cancelled, null or empty result only shows the empty tip. The error argument is not
         * examined. updateEmptyState runs before notifyDataSetChanged, so the loading tip is
         * already hidden when adapterObserver checks isLoading.
         */
        protected void onLoadResult(ArrayList<CallItemExtra> items,
                Throwable error, boolean cancelled) {

            if (!isCancelled() && items != null && items.size() > 0) {
                smsAdapter.setItems(items);
                updateEmptyState();
                smsAdapter.notifyDataSetChanged();
            } else {
                emptyTipView.showEmpty();
            }
        }

        /**
         * The displayed name is the contact display name unless it is empty or BlockList marks the
         * contact as blacklisted, in which case the raw address is shown. getDisplayName is called
         * twice on the same info.
         */
        private CallItemExtra parseSmsCursor(Cursor cur, boolean hasDualSim,
                String simColumn) {
            int addrIndex = cur.getColumnIndexOrThrow("address");

            String address = cur.getString(addrIndex);

            CallItemExtra ci = new CallItemExtra();
            ci.number = address;

            PhoneNumberInfo info = ServiceLocator.getInstance()
                    .getService(NumberLookup.class)
                    .lookupByNumber(address);
            // 设置联系人的地址为可以显示的内容
            if (!TextUtils.isEmpty(ServiceLocator.getInstance().getService(ContactService.class).getDisplayName(info))
                    && !BlockList.isContactBlacklisted(info)) {
                ci.name = ServiceLocator.getInstance().getService(ContactService.class).getDisplayName(info);
            } else {
                ci.name = address;
            }

            ci.dateText = "";
            // callCount receives the message _id and smsCount the thread_id, which
            // deleteConversation later uses. Both columns are in either projection, so
            // getColumnIndex finds them.
            ci.callCount = cur.getInt(cur.getColumnIndex("_id"));
            ci.smsCount = cur.getInt(cur.getColumnIndex("thread_id"));

            int typeIdx = cur.getColumnIndexOrThrow("type");
            // The type column is stored in serviceCenter and the read flag in durationSeconds.
            // dateText stays empty for SMS rows.
            ci.serviceCenter = cur.getString(typeIdx);

            int bodyIdx = cur.getColumnIndexOrThrow("body");
            ci.sourceText = cur.getString(bodyIdx);

            int dateIdx = cur.getColumnIndexOrThrow("date");
            ci.timestamp = cur.getLong(dateIdx);

            int readIdx = cur.getColumnIndexOrThrow("read");
            ci.durationSeconds = cur.getInt(readIdx);

            // simSlot is filled only when the SIM column was included in the projection. Otherwise
            // it keeps CallItemExtra's default.
            if (hasDualSim) {
                int simIdx = cur.getColumnIndex(simColumn);
                ci.simSlot = cur.getInt(simIdx);
            }

            ci.score = typeSms;
            return ci;
        }
    }
}
