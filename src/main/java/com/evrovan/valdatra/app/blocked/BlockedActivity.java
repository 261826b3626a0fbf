/*
 * Shows blocked calls and blocked SMS in two lists under one title bar, one list visible at a
 * time, with showingCallList recording which. Each adapter is built from an optional filter taken
 * from the launching intent, and a DataSetObserver per adapter keeps its empty tip, the clear
 * button and the title badges in step. A refresh either renotifies the adapter or, when its block
 * count has changed and its list is visible, runs ReloadTask on TaskExecutor; ReloadTask reads the
 * store off the UI thread and hands the records back through runOnUiThread. onResume registers a
 * receiver for block broadcasts that triggers the same refreshes, and onPause unregisters it. Row
 * taps open a call menu or an SMS detail for a result, handled in onActivityResult by request code
 * 1 or 100.
 */
package com.evrovan.valdatra.app.blocked;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.addcontact.ContactActivityLauncher;
import com.evrovan.valdatra.app.blocked.call.BlockCallMenuActivity;
import com.evrovan.valdatra.app.blocked.call.BlockedCallAdapter;
import com.evrovan.valdatra.app.blocked.sms.ReportSMSActivity;
import com.evrovan.valdatra.app.blocked.sms.BlockedCallListAdapter;
import com.evrovan.valdatra.app.blocked.sms.SMSDetailActivity;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.app.mark.phonelist.MarkPhoneListActivity;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.ui.BaseSlideMenuActivity;
import com.evrovan.valdatra.app.ui.dialog.ConfirmDialog;
import com.evrovan.valdatra.app.ui.dialog.DialogCallback;
import com.evrovan.valdatra.app.ui.theme.ThemeColorKey;
import com.evrovan.valdatra.app.ui.theme.ThemeManager;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.SlgImgTitleButton;
import com.evrovan.valdatra.core.task.BlockService;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.blocked.BlockedCallRecord;
import com.evrovan.valdatra.framework.blocked.BlockedItem;
import com.evrovan.valdatra.framework.blocked.BlockedItemBase;

import android.content.BroadcastReceiver;
import android.view.MotionEvent;

import java.util.ArrayList;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;

public class BlockedActivity extends BaseSlideMenuActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, DialogCallback {
    public static String SHOW_BLOCK_LIST_KEY = "show_block_list";
    public static String CALL_LIST_VALUE = "call_list";
    public static String SMS_LIST_VALUE = "sms_list";
    /**
     * Action the BlockEventReceiver is registered for in onResume; a broadcast with it refreshes
     * both lists and the badges.
     */
    public static String BLOCK_RECEIVER_ACTION = "blocked.BlockReceiver";

    View callTitle;
    View smsTitle;
    ListView callList;
    View callListContainer;
    View smsListContainer;
    LoadingEmptyTipView smsEmptyTip = null;
    LoadingEmptyTipView callEmptyTip = null;
    /**
     * True while the call list is the visible one. onCreate and TitleTouchListener set it, and the
     * loading tip, the clear button and the pingback type follow it.
     */
    boolean showingCallList;
    /**
     * Raw "where" or "region" string from the intent, kept for onDialogResult; callWhere and
     * smsWhere hold the filter built from it.
     */
    String where = null;
    private String callWhere = null;// 电话查询条件
    private String smsWhere = null;// 短信查询条件

    private SlgImgTitleButton reportButton = null;
    private SlgImgTitleButton markButton = null;

    BlockedCallAdapter callAdapter;
    BlockedCallListAdapter smsAdapter;
    private ListView smsList;
    private TextView callBadge;
    private TextView smsBadge;

    private View clearButton;
    private View clearIcon;

    private TextView callTitleText;
    private TextView smsTitleText;
    private View titleBackground;
    private View titleLine;

    private View.OnTouchListener titleTouchListener = new TitleTouchListener();

    protected DataSetObserver smsObserver = new ListObserver(false);

    protected DataSetObserver callObserver = new ListObserver(true);

    /**
     * The clear button is enabled only when the given list's adapter holds at least one record.
     */
    private void updateClearButton(boolean callMode) {
        if (callMode) {
            boolean callEmpty = callAdapter.getRecordCount() == 0;
            boolean enabled = !callEmpty;
            setClearButtonState(enabled);
        } else {
            setClearButtonState(smsAdapter.getRecordCount() != 0);
        }
    }

    private void setClearButtonState(boolean enabled) {
        if (enabled) {
            clearIcon.setBackgroundResource(R.drawable.title_bar_clear);
            clearButton.setEnabled(true);
        } else {
            clearIcon.setBackgroundResource(R.drawable.title_bar_clear_unable);
            clearButton.setEnabled(false);
        }
    }

    final void refreshCallList() {
        // An unchanged block count only needs a renotify, which runs ListObserver.onChanged. A
        // changed count needs a reload from the store, done only while the call list is visible;
        // otherwise the reload waits until TitleTouchListener switches to it.
        if (!callAdapter.hasBlockCountChanged()) {
            callAdapter.notifyDataSetChanged();
        } else {
            if (callListContainer.getVisibility() == View.VISIBLE) {
                ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(
                        R.drawable.btn_callblock_checked);
                if (callAdapter == null || callAdapter.getCount() > 0) {
                    if (showingCallList) {
                        callEmptyTip.showLoadingNoMessage();
                    } else {
                        smsEmptyTip.showLoadingNoMessage();
                    }
                }
                // The reload runs off the UI thread; ReloadTask posts the records back and ends
                // the loading state.
                TaskExecutor.getInstance().execute(new ReloadTask(true));
            }
        }
    }

    final void refreshSmsList() {
        // Same flow as refreshCallList, for the SMS adapter, the SMS notification id and a
        // ReloadTask for SMS.
        if (!smsAdapter.hasBlockCountChanged()) {
            smsAdapter.notifyDataSetChanged();
        } else {
            if (smsListContainer.getVisibility() == View.VISIBLE) {
                ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(
                        R.drawable.btn_smsblock_checked);
                if (smsAdapter == null || smsAdapter.getCount() == 0) {
                    if (showingCallList) {
                        callEmptyTip.showLoadingNoMessage();
                    } else {
                        smsEmptyTip.showLoadingNoMessage();
                    }
                }
                TaskExecutor.getInstance().execute(new ReloadTask(false));
            }
        }
    }

    /**
     * Sets both title badges from the adapters' block counts; a null adapter counts as 0. Above 9
     * the badge reads "9+", so 12 shows "9+" and 3 shows "3". At 0 it is INVISIBLE, which keeps
     * its layout space.
     */
    final void updateBadges() {
        int callCount = 0;
        if (callAdapter != null) {
            callCount = callAdapter.getPhoneBlockCount();
        }
        if (callCount == 0) {
            callBadge.setVisibility(View.INVISIBLE);
        } else {
            callBadge.setVisibility(View.VISIBLE);
            callBadge.setText(callCount > 9 ? "9+" : callCount + "");
        }
        int smsCount = 0;
        if (smsAdapter != null) {
            smsCount = smsAdapter.getPhoneBlockCount();
        }
        if (smsCount == 0) {
            smsBadge.setVisibility(View.INVISIBLE);
        } else {
            smsBadge.setVisibility(View.VISIBLE);
            smsBadge.setText(smsCount > 9 ? "9+" : smsCount + "");
        }
    }

    // Ends the loading state of the empty tip that belongs to the shown list.
    void hideEmptyTipLoading() {
        if (showingCallList) {
            callEmptyTip.hideAll();
        } else {
            smsEmptyTip.hideAll();
        }
    }

    void cancelSmsNotification() {
        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(
                R.drawable.btn_smsblock_checked);
    }

    void cancelCallNotification() {
        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(
                R.drawable.btn_callblock_checked);
    }

    /**
     * Title bar colours: the default theme uses the bundled drawable and colours. Any other theme
     * takes each colour from ThemeManager and falls back to the bundled one when it returns
     * NO_COLOR. Any exception is printed and leaves the views as they were.
     */
    public final void applyThemeColors() {
        try {
            ThemeManager themeManager = ThemeManager.getInstance();
            if (ThemeManager.isDefaultTheme()) {
                titleBackground.setBackgroundResource(R.drawable.action_bar_bg_repeat);
                titleLine.setBackgroundColor(getResources().getColor(R.color.slg_title_line_backcolor));
                callTitleText.setTextColor(getResources().getColor(R.color.slg_title_bar_font_color));
                smsTitleText.setTextColor(getResources().getColor(R.color.slg_title_bar_font_color));
            } else {
                int bgColor = themeManager.getColor(ThemeColorKey.TITLE_BACKGROUND);
                if (bgColor != ThemeManager.NO_COLOR) {
                    titleBackground.setBackgroundColor(bgColor);
                } else {
                    titleBackground.setBackgroundResource(R.drawable.action_bar_bg_repeat);
                }
                int lineColor = themeManager.getColor(ThemeColorKey.TITLE_LINE);
                if (lineColor != ThemeManager.NO_COLOR) {
                    titleLine.setBackgroundColor(lineColor);
                } else {
                    titleLine.setBackgroundColor(getResources().getColor(R.color.slg_title_line_backcolor));
                }
                int textColor = themeManager.getColor(ThemeColorKey.TITLE_TEXT);
                if (textColor != ThemeManager.NO_COLOR) {
                    callTitleText.setTextColor(textColor);
                    smsTitleText.setTextColor(textColor);
                } else {
                    callTitleText.setTextColor(getResources().getColor(R.color.slg_title_bar_font_color));
                    smsTitleText.setTextColor(getResources().getColor(R.color.slg_title_bar_font_color));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by ConfirmDialog after the clear button is confirmed. The store is chosen by whichever list
     * container is visible. The adapter reloads before notifying, so the list shows the store's
     * new contents.
     */
    @Override
    public final void onDialogResult(Object arg) {
        String where = this.where;
        if (callListContainer.getVisibility() == View.VISIBLE) {
            BlockedCallServices.getPhoneState().clearCalls(where);
            callAdapter.reload();
            callAdapter.notifyDataSetChanged();
        } else {
            BlockedCallServices.getCallInfo().clearSms(where);
            smsAdapter.reload();
            smsAdapter.notifyDataSetChanged();
        }
        // Clearing changes the block counts, so the badges are recomputed here.
        updateBadges();
    }

    @Override
    public final void onDialogCancel() {
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 comes from onItemClick. The row position travels as the intent flags, and is
        // checked against the adapter before use.
        if (requestCode == 1) {
            if (data != null) {
                int pos = data.getFlags();
                if (pos >= 0) {
                    if (callAdapter.isValidPosition(pos)) {
                        BlockedItem record = (BlockedItem)callAdapter.getItem(pos);
                        // Result codes: 2 adds the number as a contact, 3 dials it, 4 starts an
                        // SMS to it, 5 removes the record from the call adapter. Any other code
                        // does nothing.
                        switch (resultCode) {
                            case 2:
                                String number = record.phoneNumber;
                                ContactActivityLauncher.getInstance().startAddContact(this, number, "");
                                break;
                            case 3:
                                PhoneCallHelper2.dialNumber(record.phoneNumber, this);
                                break;
                            case 4:
                                PhoneCallHelper2.sendSms(record.phoneNumber, this);
                                break;
                            case 5:
                                callAdapter.removeRecord(record);
                                break;
                        }
                    }
                }
            }
        } else if (requestCode == 100) {
            if (ServiceLocator.getInstance().getSettings().isReportEnabled()) {
                switch (resultCode) {
                    case 1000:
                        // A missing extra yields -10000, so the negative check below skips it.
                        long tag = data.getLongExtra("item_tag", -10000L);
                        if (tag >= 0) {
                            // The row's image is found by its tag, a boxed Long equal to item_tag.
                            // It is made fully opaque and then faded out over 900 ms; setFillAfter
                            // keeps it hidden once the fade ends.
                            ImageView imageView = (ImageView)smsList.findViewWithTag(tag);
                            if (imageView != null) {
                                imageView.setAlpha(255);
                                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                                alphaAnimation.setDuration(900);
                                alphaAnimation.setFillAfter(true);
                                imageView.startAnimation(alphaAnimation);
                            }
                        }
                        break;

                    default:
                        if (listContainer != null) {
                            ImageView imageView = (ImageView)(listContainer.getChildAt(0));
                            if (imageView != null) {
                                imageView.setAlpha(0);
                            }
                        }
                        break;
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_clear:
                // This activity is passed as the DialogCallback, so confirming runs onDialogResult
                // and cancelling runs onDialogCancel.
                ConfirmDialog dialog = new ConfirmDialog(this, this, getResources().getString(
                        R.string.dialog_title), getResources().getString(R.string.clear_list));
                dialog.tag = view;
                dialog.show();
                break;

            case R.id.btn_report:
                startActivity(new Intent(this, ReportSMSActivity.class));
                break;

            case R.id.btn_mark:
                Intent intent = new Intent(this, MarkPhoneListActivity.class);
                intent.putExtra(MarkPhoneListActivity.titleExtraKey, "选择要标记的号码");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlideContentView(R.layout.blocked_layout);

        callTitle = findViewById(R.id.block_title_call);
        smsTitle = findViewById(R.id.block_title_sms);
        clearButton = findViewById(R.id.btn_clear);// 清空
        clearIcon = findViewById(R.id.btn_clear_ico);// 清空
        callBadge = (TextView)findViewById(R.id.tv_block_title_call_flag);// 电话badge
        smsBadge = (TextView)findViewById(R.id.tv_block_title_sms_flag);// 短信badge

        callTitleText = (TextView)findViewById(R.id.block_call_title_tx);//电话标题
        smsTitleText = (TextView)findViewById(R.id.block_sms_title_tx);//短信标题
        titleBackground = findViewById(R.id.v_title_bg);
        titleLine = findViewById(R.id.v_title_line);
        callListContainer = findViewById(R.id.calllistview);
        smsListContainer = findViewById(R.id.smslistview);
        callList = (ListView)findViewById(R.id.calllist);// 电话list
        smsList = (ListView)findViewById(R.id.smslist);// 短信list
        reportButton = (SlgImgTitleButton)findViewById(R.id.btn_report); // 举报按钮
        markButton = (SlgImgTitleButton)findViewById(R.id.btn_mark); // 标记按钮

        smsEmptyTip = (LoadingEmptyTipView)findViewById(R.id.block_sms_empty_tip);
        smsEmptyTip.setVisibility(View.GONE);
        // Each empty tip starts hidden and is tied to its list view, so the tip can show loading
        // or empty in place of that list.
        smsEmptyTip.setVgContentView(smsList);

        callEmptyTip = (LoadingEmptyTipView)findViewById(R.id.block_call_empty_tip);
        callEmptyTip.setVisibility(View.GONE);
        callEmptyTip.setVgContentView(callList);

        // The titles are not clickable and switch lists through the touch listener on ACTION_UP.
        callTitle.setClickable(false);
        smsTitle.setClickable(false);

        callTitle.setOnTouchListener(titleTouchListener);
        smsTitle.setOnTouchListener(titleTouchListener);
        clearButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        markButton.setOnClickListener(this);

        // A "where" extra takes precedence over "region". Either is turned into one filter shared
        // by both adapters, then removed from the intent so later reads of the intent no longer
        // see it.
        String where = getIntent().getStringExtra("where");
        if (where != null) {
            this.where = where;
            callWhere = BlockedCallServices.getPhoneState().phoneNumberFilter(where);
            smsWhere = callWhere;
            getIntent().removeExtra("where");
        } else {
            where = getIntent().getStringExtra("region");
            if (where != null) {
                this.where = where;
                callWhere = BlockedCallServices.getPhoneState().regionFilter(where);
                smsWhere = callWhere;
                getIntent().removeExtra("region");
            }
        }

        callAdapter = new BlockedCallAdapter(callWhere);
        smsAdapter = new BlockedCallListAdapter(smsWhere);
        smsAdapter.notifyDataSetChanged();
        callAdapter.notifyDataSetChanged();
        smsList.setAdapter(smsAdapter);
        callList.setAdapter(callAdapter);
        callList.setOnItemClickListener(this);
        smsList.setOnItemClickListener(smsItemClickListener);
        // Observers are registered only after the initial notifyDataSetChanged calls, so those
        // calls do not run ListObserver.
        smsAdapter.registerDataSetObserver(smsObserver);
        callAdapter.registerDataSetObserver(callObserver);
        // Only the value CALL_LIST_VALUE opens the call list; a missing, empty or other value
        // opens the SMS list. The pingback counts which list was opened.
        String btn = getIntent().getStringExtra(SHOW_BLOCK_LIST_KEY);
        if (!TextUtils.isEmpty(btn) && btn.equals(CALL_LIST_VALUE)) {
            showingCallList = true;
            PingbackService.getInst().increamentPingBackCount("EIC");// 拦截电话
            updateClearButton(true);
            callListContainer.setVisibility(View.VISIBLE);
            smsListContainer.setVisibility(View.INVISIBLE);

            callTitle.setVisibility(View.VISIBLE);
        } else {
            showingCallList = false;
            PingbackService.getInst().increamentPingBackCount("EIM");// 拦截信息
            updateClearButton(false);
            callListContainer.setVisibility(View.INVISIBLE);
            smsListContainer.setVisibility(View.VISIBLE);

            smsTitle.setVisibility(View.VISIBLE);
        }
        PingbackService.getInst().increamentPingBackCount("appLau_C");// 进入拦截列表
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {

        if (callAdapter.isValidPosition(pos)) {
            // Opening the call menu must not count as viewing the list, so onPause skips the next
            // plan pingback and resets this flag.
            shouldRecordPlan = false;
            Object obj = callAdapter.getItem(pos);
            Intent intent = new Intent(this, BlockCallMenuActivity.class);
            // The row position goes out as the intent flags and comes back in onActivityResult as
            // data.getFlags().
            intent.setFlags(pos);
            if (obj instanceof BlockedItem) {
                BlockedItem record = (BlockedItem)obj;
                intent.putExtra("CALL_NUMBER", record.phoneNumber);
            }
            startActivityForResult(intent, 1);
        }
    }

    private AdapterView.OnItemClickListener smsItemClickListener = new SmsItemClickListener();

    /**
     * A reused activity gets the new intent here. It switches the visible container, the clear
     * button and the title the same way onCreate does, and also hides the other title with GONE.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String btn = getIntent().getStringExtra(SHOW_BLOCK_LIST_KEY);
        if (!TextUtils.isEmpty(btn) && btn.equals(CALL_LIST_VALUE)) {
            updateClearButton(true);
            callListContainer.setVisibility(View.VISIBLE);
            smsListContainer.setVisibility(View.INVISIBLE);
            
            callTitle.setVisibility(View.VISIBLE);
            smsTitle.setVisibility(View.GONE);
        } else {
            updateClearButton(false);
            callListContainer.setVisibility(View.INVISIBLE);
            smsListContainer.setVisibility(View.VISIBLE);
            
            smsTitle.setVisibility(View.VISIBLE);
            callTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Cleared by onItemClick before the call menu opens; onPause then skips the plan pingback once
     * and sets it back to true.
     */
    boolean shouldRecordPlan = true;

    @Override
    protected void onPause() {
        // Undoes the registration made in onResume, so broadcasts are not handled while paused.
        if (blockReceiver != null) {
            unregisterReceiver(blockReceiver);
        }
        // The plan pingback is posted only after UserPlanDialog has written first_setting as
        // false. The type is 0 for calls and 1 for SMS.
        if (!SharedPrefs.getInstance().getBoolean("first_setting", true)) {
            int planType = (showingCallList ? 0 : 1);
            if (shouldRecordPlan) {
                BlockService blockService = ServiceLocator.getInstance().getService(
                        BlockService.class);
                // PlanResultCallback is static, so the posted task holds no reference to this
                // activity.
                blockService.postDelayed(new PlanResultCallback(planType), 0L);
            } else {
                shouldRecordPlan = true;
            }
        }
        updateBadges();
        super.onPause();
    }

    private BlockEventReceiver blockReceiver = null;

    @Override
    protected void onResume() {
        // A single receiver instance is reused across resumes; it is registered on every resume
        // and unregistered on every pause.
        IntentFilter filter = new IntentFilter(BLOCK_RECEIVER_ACTION);
        if (blockReceiver == null) {
            blockReceiver = new BlockEventReceiver();
        }
        registerReceiver(blockReceiver, filter);
        super.onResume();
        updateBadges();
        // Refreshing on resume picks up calls or SMS blocked while the activity was in the
        // background.
        refreshCallList();
        refreshSmsList();
    }

    @Override
    protected void onStart() {
        // Until UserPlanDialog pauses and stores false, first_setting reads as true and the dialog
        // opens each time this activity starts.
        if (SharedPrefs.getInstance().getBoolean("first_setting", true)) {
            Intent intent = new Intent();
            intent.setClass(this, UserPlanDialog.class);
            startActivity(intent);
        }
        super.onStart();
    }

    ViewGroup listContainer = null;

    /**
     * Switches to the list whose title was touched.
     */
    class TitleTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The touched title decides the list: callTitle selects calls and any other view
            // selects SMS. The newly shown list is refreshed.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showingCallList = v == callTitle;
                callListContainer.setVisibility(showingCallList ? View.VISIBLE : View.INVISIBLE);
                smsListContainer.setVisibility(showingCallList ? View.INVISIBLE : View.VISIBLE);
                updateClearButton(showingCallList);
                if (showingCallList) {
                    refreshCallList();
                } else {
                    refreshSmsList();
                }
            }
            // Returning true also consumes ACTION_DOWN; without it the non-clickable title would
            // not receive the ACTION_UP.
            return true;
        }
    }

    /**
     * Keeps the clear button, the empty tip and the badges in step with one list's adapter.
     */
    class ListObserver extends DataSetObserver {
        private final boolean calls;

        ListObserver(boolean calls) {
            this.calls = calls;
        }

        @Override
        public void onChanged() {
            // An adapter with no rows shows its empty tip, otherwise the tip is hidden. The clear
            // button follows only the visible list, while the badges are always updated.
            LoadingEmptyTipView tip = calls ? callEmptyTip : smsEmptyTip;
            if ((calls ? callAdapter : smsAdapter).getCount() == 0) {
                tip.showEmpty();
            } else {
                tip.setVisibility(View.GONE);
            }
            if (calls == showingCallList) {
                updateClearButton(calls);
            }
            updateBadges();
        }
    }

    /**
     * Reads one list again from its store off the UI thread and marks its records read; the
     * adapter gets them on the UI thread.
     */
    class ReloadTask implements Runnable {
        private final boolean calls;

        ReloadTask(boolean calls) {
            this.calls = calls;
        }

        @Override
        public void run() {
            // The records are gathered into a new list here and handed whole to the adapter on the
            // UI thread.
            final ArrayList<BlockedItemBase> records = new ArrayList<BlockedItemBase>();
            if (calls) {
                records.addAll(BlockedCallServices.getPhoneState().listCalls(callWhere));
                // Records are marked read, or their new flags cleared, only after they have been
                // listed.
                BlockedCallServices.getPhoneState().markAllRead();
            } else {
                records.addAll(BlockedCallServices.getCallInfo().listSms(smsWhere));
                BlockedCallServices.getCallInfo().clearNewFlags();
            }
            // Adapter changes, notification cancels and tip views must happen on the UI thread, so
            // they are posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (calls) {
                        callAdapter.setItems(records);
                        cancelCallNotification();
                    } else {
                        smsAdapter.setItems(records);
                        cancelSmsNotification();
                    }
                    hideEmptyTipLoading();
                    updateBadges();
                }
            });
        }
    }

    /**
     * Opens a blocked SMS.
     */
    class SmsItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object obj = smsAdapter.getItem(position);
            if (obj instanceof BlockedCallRecord) {
                // The SMS is marked read before its detail opens. Request code 100 routes the
                // result to the SMS branch of onActivityResult.
                BlockedCallServices.getCallInfo().markRead((BlockedCallRecord) obj);
                Intent intent = new Intent(BlockedActivity.this, SMSDetailActivity.class);
                intent.putExtra("data", (BlockedCallRecord) obj);
                startActivityForResult(intent, 100);
            }
        }
    }

    /**
     * A call or SMS was just blocked.
     */
    class BlockEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Badges are updated first; each list is then reloaded only if its count changed and
            // it is visible.
            updateBadges();
            refreshCallList();
            refreshSmsList();
        }
    }

    /**
     * Counts, for the user plan, which blocked list was looked at: 0 calls, 1 SMS.
     */
    static class PlanResultCallback implements Runnable {
        private final int planType;

        PlanResultCallback(int planType) {
            this.planType = planType;
        }

        @Override
        public void run() {
            // planType 0 counts "EIC" and any other value counts "EIM", the same keys onCreate
            // counts on opening each list.
            PingbackService.getInst().increamentPingBackCount(planType == 0 ? "EIC" : "EIM");
        }
    }
}
