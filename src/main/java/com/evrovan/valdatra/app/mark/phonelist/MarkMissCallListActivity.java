/*
 * Shows recent incoming, missed, voicemail and rejected calls from numbers that have no contact
 * name and no mark of type 0, and opens the mark screen for a tapped row. Loading runs through
 * TaskExecutor: the call log is read newest first, then filtered and deduplicated into at most 100
 * DownloadRecords, which are handed to MarkPhoneListAdapter. When the mark screen returns a
 * non-zero mark state, the row plays an escape animation, collapses and is removed from the
 * adapter. Contact or call-log changes only set needReload, and refreshIfNeeded acts on it at the
 * next onResume.
 */
package com.evrovan.valdatra.app.mark.phonelist;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.mark.MarkManager;
import com.evrovan.valdatra.app.mark.mini2.MiniMarkActivity;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.util.DebugLog;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.framework.mark.CallLogGroup;
import com.evrovan.valdatra.framework.mark.CallLogManager;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.callstore.DownloadRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MarkMissCallListActivity extends BaseActivity implements View.OnClickListener {

    private LoadingEmptyTipView emptyTipView;

    private MarkPhoneListAdapter adapter;
    private ValdatraActionBar actionBar;
    private android.widget.AdapterView.OnItemClickListener itemClickListener;
    private ListView missCallListView;
    /**
     * True from the start of the escape animation until the row has been removed. Item clicks are
     * ignored while it is set.
     */
    private boolean animating = false;
    public static String TAG = "MarkMissCallListActivity";
    /**
     * Resolves to "MarkMissCallListActivity_title" because it is built from TAG when the class
     * initializes.
     */
    public static String TITLE_KEY = TAG + "_title";
    /**
     * Time of the last accepted item click, used for the 500 ms debounce.
     */
    private long lastClickTime = 0;
    /**
     * The listeners are built here, but their bodies use views that exist only after initViews.
     * onCreate registers them only after the views are set up.
     */
    public MarkMissCallListActivity() {
        emptyTipView = null;
        animating = false;
        lastClickTime = 0;
        itemClickListener = new android.widget.AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long currentTime = System.currentTimeMillis();
                // A click is accepted only when more than 500 ms have passed since the last
                // accepted one and no removal animation is running. For example, clicks at 1000
                // and 1300 ms open only the first.
                if (currentTime - lastClickTime > 500L && !animating) {
                    lastClickTime = currentTime;
                    openMarkActivity(position);
                }                
            }
        };

        dataSetObserver = new DataSetObserver() {

            public void onChanged() {
                // Changes are ignored while the loading tip is showing, which is why onResult
                // hides loading before it notifies the adapter.
                if (!emptyTipView.isLoading()){
                    if (adapter.getCount() > 0) {
                        DebugLog.log("MarkPhoneListActivity.enclosing_method()");
                        emptyTipView.setVisibility(View.GONE);
                        missCallListView.setVisibility(View.VISIBLE);
                    }
                    else {
                        DebugLog.log("MarkPhoneListActivity.missObserver.new DataSetObserver() {...}.onChanged()");
                        emptyTipView.showEmpty();
                    }
                }
            };
        };

        loading = false;
        // The Handler belongs to the thread that constructs the activity, so onChange is delivered
        // there. It only flags a reload and does not query anything at once.
        contentObserver = new ContentObserver(new Handler()) {
            public void onChange(boolean selfChange) {
                markDirty();
            }
        };
    }

    /**
     * Starts true so the first onCreate triggers a load. After that, only markDirty or a mark
     * result without a cached row sets it again.
     */
    private boolean needReload = true;
    /**
     * Prevents a second background load from starting while one is in flight; onResult clears it.
     */
    private boolean loading;

    public DataSetObserver dataSetObserver;
    /**
     * Optional extra read from the launching intent and passed unchanged to the mark screen.
     */
    private String markSuccessPingback;
    private CallLogManager contactService;
    private TaskExecutor taskExecutor;
    private ContactService phoneNumberFilter;
    private ContentObserver contentObserver;
    private NumberLookup phoneNumberService;    

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A window feature has to be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(1);
        setContentView(R.layout.mark_misscall_list_layout);
        contactService = ServiceLocator.getInstance().getService(CallLogManager.class);
        taskExecutor = ServiceLocator.getInstance().getService(TaskExecutor.class);
        phoneNumberFilter = ServiceLocator.getInstance().getService(ContactService.class);
        phoneNumberService = ServiceLocator.getInstance().getService(NumberLookup.class);
        initViews();
        // Mode 1 makes each row show the normalized number, the resolved name and the call date.
        adapter = new MarkPhoneListAdapter(1);
        missCallListView.setAdapter(adapter);
        missCallListView.setOnItemClickListener(itemClickListener);
        // Registered before any data arrives, so the first load result already switches between
        // the list and the empty tip.
        adapter.registerDataSetObserver(dataSetObserver);
        // One observer watches both contacts and the call log, because a new contact name or a new
        // call can each change which rows qualify.
        getContentResolver().registerContentObserver(android.provider.ContactsContract.Contacts.CONTENT_URI,
                true, contentObserver);

        getContentResolver().registerContentObserver(android.provider.CallLog.Calls.CONTENT_URI,
                true, contentObserver);

        readIntent(getIntent());
        // Loads at once because needReload starts true. The onResume that follows finds the flag
        // cleared and does not load a second time.
        refreshIfNeeded();        
    }

    private void initViews() {
        missCallListView = (ListView)findViewById(R.id.missing_call_list);
        emptyTipView = (LoadingEmptyTipView)findViewById(R.id.miss_phone_empty_tip);
        emptyTipView.setVgContentView(missCallListView);
        actionBar = (ValdatraActionBar)findViewById(R.id.mark_call_action_bar);
        actionBar.bindActivity((FrameLayout)findViewById(R.id.miss_list_view), this);
        actionBar.setBackAction(new View.OnClickListener() {

            public void onClick(View view) {
                finish();
                // Plays the slide-back transition, the same one the back key uses.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            markSuccessPingback = intent.getStringExtra("mark_success_pingback");
        }
    }

    protected void onResume() {
        super.onResume();
        refreshIfNeeded();
    }

    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(contentObserver);
        super.onDestroy();
    }

    private void showLoading()
    {        
        DebugLog.log("MarkPhoneListActivity.showWaitDialog()");
        emptyTipView.showLoadingNoMessage();
    }

    protected void hideLoading()
    {
        DebugLog.log("MarkPhoneListActivity.closeDialog()");
        emptyTipView.hideAll();
    }

    protected void onStart() {
        super.onStart();
    }

    private void openMarkActivity(int position) {
        // Returns null for a position outside the adapter's range, and then nothing opens.
        DownloadRecord record = (DownloadRecord)adapter.getItem(position);
        if (record != null) {
            Intent intent = new Intent(this, MiniMarkActivity.class);
            // In these records the url field holds the phone number.
            intent.putExtra("data_number", record.url);
            intent.putExtra("mark_source", 0);
            intent.putExtra("mark_source_ex", 2);
            // The position is sent so that onActivityResult can find the same row again.
            intent.putExtra("mark_index", position);
            if (markSuccessPingback != null && !TextUtils.isEmpty(markSuccessPingback))
                intent.putExtra("mark_success_pingback", markSuccessPingback);
            getFlurry().recordSourceEvent("用户标记_用户标记开始", "通话记录列表");
            // Request code 0 is the value onActivityResult checks for.
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Second stage of removal: shrinks the row's height to zero over duration ms, then restores
     * its size and removes the item, so the recycled view comes back at full size.
     */
    private void animateRemoveItem(final View view, final int index, final int originHeight, final int originWidth, int duration) {
        Animation animation = new Animation() {

            protected void applyTransformation(float interpolatorTime, Transformation transformation) {
                // Height shrinks linearly with interpolated time. For example, originHeight 120 at
                // 0.25 gives 120 - 30 = 90, and at the end it reaches 0.
                view.getLayoutParams().height = originHeight - (int)(interpolatorTime * (float)originHeight);
                view.requestLayout();
            }

            // Tells the framework that the animation changes layout bounds, not only drawing.
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // The saved size is restored before removal because the adapter reuses this view
                // for other rows.
                view.getLayoutParams().height = originHeight;
                view.getLayoutParams().width = originWidth;
                view.requestLayout();
                adapter.removeItem(index);
                adapter.notifyDataSetChanged();
                // Runs after the removal, so the first-mark dialog appears over the updated list.
                showFirstMarkedDialog();
                // Cleared last, so clicks stay blocked until the item is gone.
                animating = false;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        // Width stays zero for the whole collapse and is restored in onAnimationEnd.
        view.getLayoutParams().width = 0;
        view.requestLayout();
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    /**
     * First stage of removal: plays the escape animation, then passes the row to animateRemoveItem
     * for a 400 ms collapse.
     */
    private void playEscapeAnimation(final View view, final int index) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(),
                                    R.anim.escape_mark_miss_call);
        animation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
                // The size is measured at the end of the escape stage. It drives the collapse and
                // is also used to restore the view afterwards.
                int originHeight = view.getMeasuredHeight();
                int originWidth = view.getMeasuredWidth();
                animateRemoveItem(view, index, originHeight, originWidth, 400);
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation animation) {

            }
        });
        // Keeps the escape animation's final transformation applied until the collapse replaces
        // it, so the row does not snap back.
        animation.setFillAfter(true);
        view.startAnimation(animation);
        // Blocks item clicks until the collapse's onAnimationEnd clears the flag.
        animating = true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean result;

        // Back finishes the activity with the same slide transition as the action bar's back
        // button, and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            result = true;
        }
        else  {
            result = super.onKeyDown(keyCode, keyEvent);
        }
        return result;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The index is the one sent as "mark_index" in openMarkActivity.
        if (requestCode == 0 && resultCode == RESULT_OK && intent != null) {
            // A mark state of 0, or a missing extra, means nothing was marked, and the list is
            // left unchanged.
            int markState = intent.getIntExtra("mark_state", 0);
            final int index = intent.getIntExtra("mark_index", 0);
            if (markState != 0) {
                // Uses the view the adapter cached for that position. It is null when that
                // position has not been drawn since the list was last set.
                final View view = adapter.getCachedView(index);
                if (view != null) {
                    // Starts the escape animation 200 ms after the result arrives.
                    missCallListView.postDelayed(new Runnable() {
                                                     public void run() {
                                                         playEscapeAnimation(view, index);
                                                     }
                                                 }, 200L);
                } else {
                    // When there is no row to animate, the whole list is reloaded instead.
                    needReload = true;
                    refreshIfNeeded();
                }
            }
        }
    }

    private void showFirstMarkedDialog() {
        // The dialog is shown only once: the flag is cleared before it starts, so later removals
        // skip it.
        if (MarkManager.getInstance().isFirstMarkedActivity()) {
            MarkManager.getInstance().setFirstMarkedActivity(false);
            Intent intent = new Intent(this, ConfirmDialogCommon.class);
            intent.putExtra("key_message", getString(R.string.mark_miss_call_firstmarked_title));
            intent.putExtra("key_confirm_ok_btn_text", getString(R.string.mark_miss_call_firstmarked_button_getit));
            intent.putExtra("key_confirm_ok_btn_color", getResources().getColor(R.color.confirm_dialog_button_green));
            intent.putExtra("key_control_flags", 4L);
            startActivity(intent);
        }
    }

    public void onClick(View view) {
        view.getId();
    }

    /**
     * The flag is cleared before loading, so a change signalled during the load sets it again for
     * the next resume.
     */
    private void refreshIfNeeded() {
        if (needReload) {
            needReload = false;
            // Queries the call log on the calling thread only to decide whether to show the
            // loading tip.
            showLoadingIfHasCalls();
            loadMissCalls();
        }
    }

    /**
     * Reports a number when the call-log group found for its looked-up info has mark type 0. An
     * empty number is never reported.
     */
    private boolean isSpamNumber(String phoneNumber) {

        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        PhoneNumberInfo cleanNumber = PhoneCallHelper2.getTelephonyService().lookupByNumber(phoneNumber);
        CallLogGroup contactLog = contactService.findGroup(cleanNumber);
        boolean isSpam = false;
        if (contactLog != null && contactLog.getMarkType() == 0) {
            isSpam = true;
        }
        return isSpam;
    }

    private void loadMissCalls() {
        // A call made while a load is running is ignored; onResult resets the flag.
        if (!loading) {
            loading = true;
            taskExecutor.execute(new BackgroundTask() {
                // Runs through TaskExecutor, and onCompletion passes the built list to onResult.
                protected Object doWork() throws Exception {
                    return queryMissCalls();   
                }

                protected void onCompletion(Object result, Throwable throwable, boolean suc) {
                    onResult((ArrayList<DownloadRecord>)result, throwable, suc);                
                }

                protected ArrayList<DownloadRecord> queryMissCalls() throws Exception {
                    Cursor cursor = null;
                    try {
                        cursor = queryMissCallCursor();
                        boolean cursorIsEmpty = (cursor == null || cursor.getCount() == 0);
                        // Keys are the looked-up numbers already listed; the map is used only as a
                        // set for deduplication.
                        HashMap<String, Integer> numbers = new HashMap<String, Integer>();
                        ArrayList<DownloadRecord> downLoadRecords = new ArrayList<DownloadRecord>();
                        if (cursor != null && !cursorIsEmpty) {
                            // When a logtype column exists, only rows with logtype 100 are taken
                            boolean differentiatedFromOther = false;
                            String cols[] = cursor.getColumnNames();
                            for (String colName : cols) {
                                if (colName.equals("logtype")) {
                                    differentiatedFromOther = true;
                                    break;
                                }
                            }
                            int downLoadRecordsNum = 0;
                            // Rows come newest first, so for each number the first occurrence, its
                            // latest call, is the one kept.
                            while (cursor.moveToNext()) {
                                if (differentiatedFromOther) {
                                    int type = cursor.getInt(cursor.getColumnIndexOrThrow("logtype"));
                                    if (type != 100)
                                        continue;
                                }
                                long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                                String number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
                                if (!TextUtils.isEmpty(number)) {
                                    PhoneNumberInfo lookup;
                                    String numberFromCursor;
                                    lookup = phoneNumberService.lookupByNumber(number);
                                    // Numbers that resolve to a contact display name are left out,
                                    // so only unknown numbers are offered for marking.
                                    if (!phoneNumberFilter.hasDisplayName(lookup)) {
                                        numberFromCursor = lookup.getNumber();
                                        Integer integer = numbers.get(numberFromCursor);
                                        // Skips numbers that are already listed and numbers that
                                        // isSpamNumber reports.
                                        if (integer != null || isSpamNumber(numberFromCursor)) {
                                            continue;
                                        }
                                        DownloadRecord downloadRecord = new DownloadRecord();
                                        // DownloadRecord fields are reused: url holds the number,
                                        // startTime the call duration and size the call date,
                                        // which the adapter formats.
                                        downloadRecord.url = numberFromCursor;
                                        downloadRecord.startTime = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                                        downloadRecord.size = date;
                                        downLoadRecords.add(downloadRecord);
                                        // At most 100 distinct numbers are listed
                                        downLoadRecordsNum++;
                                        // After the 100th record is added the count is 100, this
                                        // check fails and the loop stops. Every earlier record's
                                        // number goes into the map for deduplication.
                                        if (downLoadRecordsNum < 100)
                                            numbers.put(numberFromCursor, 1);
                                        else
                                            break;
                                    }
                                }
                            }
                        }
                            
                        return downLoadRecords;
                    } finally {
                        // Closed in finally so the cursor is released even when a lookup throws.
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }                        
                }

                protected void onResult(ArrayList<DownloadRecord> result, Throwable throwable, boolean flag) {
                    // A null or empty result clears the adapter, and the observer then shows the
                    // empty tip.
                    if (result != null && !result.isEmpty()) {
                        adapter.setItems(result);
                        // Loading is hidden before notifying because dataSetObserver ignores
                        // changes while the tip is loading.
                        hideLoading();
                        adapter.notifyDataSetChanged(); 
                    } else {
                        hideLoading();
                        adapter.clear();
                        adapter.notifyDataSetChanged();                                    
                    }
                    // Reset last so that a new load can start.
                    loading = false;
                }
            });	
        }        
    }

    private void showLoadingIfHasCalls() {
        Cursor cursor = null;
        try {
            cursor = queryMissCallCursor();
            if (cursor != null && cursor.getCount() > 0) {
                showLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }        
    }

    private Cursor queryMissCallCursor() {
        // Incoming, missed, voicemail and rejected calls.
        String where = String.format(Locale.getDefault(),
                "%s = %d OR %s = %d OR %s=%d OR %s=%d", CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE,
                CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE,
                CallLog.Calls.TYPE, CallLog.Calls.VOICEMAIL_TYPE,
                CallLog.Calls.TYPE, CallLog.Calls.REJECTED_TYPE);
        // A null projection returns all columns, which is how the optional logtype column is
        // detected. Sorting by date descending makes deduplication keep each number's newest call.
        return getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI,
                null,
                where,
                null,
                CallLog.Calls.DATE + " DESC");        
    }

    /**
     * Only flags the list; the reload happens at the next refreshIfNeeded, which onResume calls.
     */
    private void markDirty() {
        needReload = true;
    }   
}
