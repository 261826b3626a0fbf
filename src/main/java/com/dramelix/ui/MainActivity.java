/*
 * Shows the main conversation list of an SMS client and switches it between a normal contact list,
 * a multi-select mode and several search modes held by MainListAdapter. Conversation nodes come
 * from MsgService, plus one subscription summary node, and background tasks reload them whenever
 * the data-ready or subscription-change broadcast arrives. Selection state lives in selectedItems,
 * which is snapshotted into selectedItemsCopy before a batch delete, and afterDelete reads that
 * snapshot when the delete broadcast returns. Lifecycle callbacks register and unregister
 * receivers and listeners in pairs and prompt the user to make this app the default SMS handler.
 * Every on-screen mode change ends in updateLayoutForMode, which chooses which bars and panels are
 * visible.
 */
package com.dramelix.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.blocked.BlockedCallServices;
import com.evrovan.valdatra.app.blocked.sms.BlockSmsActivityNewStyle;
import com.evrovan.valdatra.app.flurry.FlurryReporter2;
import com.evrovan.valdatra.app.settingnewstyle.SettingSpamSMSActivity;
import com.evrovan.valdatra.app.startup.TestFlags;
import com.evrovan.valdatra.app.subscription.SubscribeManager;
import com.evrovan.valdatra.app.subscription.SubscriptionListActivity;
import com.evrovan.valdatra.app.subscription.entity.SubscribeItem;
import com.evrovan.valdatra.app.ui.dialog.LoadingDialog;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.SlgConfirmButton;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.task.TaskManager;
import com.evrovan.valdatra.framework.blocked.RefreshCallback;
import com.dramelix.SmsHelper;
import com.dramelix.bean.TelNode;
import com.dramelix.service.MsgService;
import com.dramelix.telephony.BroadcastRegistry;
import com.dramelix.telephony.ReceiverCallback;
import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.os.SmsContract;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.search.MainSearchView;
import com.dramelix.search.SearchHelper;
import com.dramelix.smsmms.MessageItem;
import com.dramelix.report.DeviceInfo2;
import com.dramelix.report.KpiManager;
import com.dramelix.threadchat.ChatListActivity;
import com.dramelix.util.AppUtil;
import com.dramelix.util.Logger2;
import com.dramelix.util.PhoneUtils;
import com.dramelix.util.SmsTimeFormatter;
import com.dramelix.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainActivity extends FragmentActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, RefreshCallback {

    /**
     * Shared-preferences key whose boolean records that the block-settings hint has already been
     * shown once.
     */
    private static String blockSmsTipKey = "KEY_SHOW_BLOCK_SMS_TIP";

    /**
     * Listens for the two multi-delete actions: a delete request starts the batch delete of the
     * current selection, and a cancel action carries how many snapshot entries were processed. The
     * index extra defaults to -1, so an intent without it is ignored. Any exception, including one
     * from a null action, is printed and swallowed so the receiver never crashes the activity.
     */
    public class MultiDelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("action_muti_del")) {
                    startMultiDelete();
                } else if (intent.getAction().equals("action_muti_cancle")) {
                    int count = intent.getIntExtra("action_muti_cancle_index", -1);
                    if (count >= 0) {
                        afterDelete(count);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Shows the loading and empty-state overlays for the list and toggles the auth_path_view along
     * with them.
     */
    private LoadingEmptyTipView emptyTipView;
    public RelativeLayout updateHintLayout = null;
    public RelativeLayout blockSettingHintLayout = null;
    public View updateHintCloseButton = null;
    private MultiDelReceiver multiDelReceiver;
    /**
     * Set true in onResume and false in onPause. It mirrors whether the activity is in the
     * foreground.
     */
    private boolean isActive = true;
    /**
     * Assigned at the end of onCreate, after the first refreshAllData. Code that queries thread
     * ids (select-all, sender-group toggles) relies on it already being set.
     */
    private SmsDatabaseHelper dbHelper = null;
    private SQLiteDatabase readableDb = null;

    private Button writeSmsButton;
    private MsgService smsDataManager;

    private LoadingDialog loadingDialog;

    private View multiModeBottomLayout;
    private SlgConfirmButton multiModeReadButton;
    private SlgConfirmButton multiModeDeleteButton;
    private RelativeLayout enterMulModeSelectLayout;
    public RelativeLayout searchLayout;
    private TextView mulNodeSelectButton;
    private TextView mulNodeSelectCancelButton;

    private ImageView searchExitButton;

    private PopupWindow moreMenuPopup = null;
    public RelativeLayout topLayout;
    private RelativeLayout topRelativeLayout;
    MainSearchView searchView;
    private LinearLayout listContainer;

    private Button searchButton;
    /**
     * Receivers returned by BroadcastRegistry in initData. onDestroy unregisters each of them.
     */
    private BroadcastReceiver[] dataReceivers;
    private ImageView moreResultExitButton;
    public RelativeLayout moreResultLayout;

    private AppInfo settingsPrefs;

    /**
     * Row index restored by clearSelection and applied once in initViews.
     */
    private int savedScrollPosition = 0;
    private FrameLayout tabBackground;
    /**
     * True from onCreate until the first onResume finishes.
     */
    public boolean firstResume = true;

    public MainListAdapter adapter;
    /**
     * Nodes currently checked in multi-select mode. A checked group row adds all of its member
     * nodes, so the size can exceed the number of checked rows. Its size is the number shown on
     * the delete button.
     */
    public ArrayList<TelNode> selectedItems = new ArrayList<TelNode>();
    /**
     * Snapshot of selectedItems taken by startMultiDelete. afterDelete compares against this list,
     * because selectedItems may change while the batch delete runs.
     */
    public ArrayList<TelNode> selectedItemsCopy = new ArrayList<TelNode>();

    public MultiDelDialog multiDelDialog;
    /**
     * Set by onPause so that the next onResume re-initialises the message service once.
     */
    boolean wasPaused;

    /**
     * The mark-as-read task that is still running, if any. A new markAsRead cancels it before
     * starting another.
     */
    private BackgroundTask<?> currentTask;

    /**
     * Mirrors adapter.isAllChecked() after each updateSelectionButtons. It decides whether the
     * select button clears the selection or selects everything.
     */
    private boolean allSelected = false;
    /**
     * Row to scroll back to after entering selection mode: one above the first visible row, or -1
     * if the list was at the top.
     */
    private int savedFirstVisible = 1;
    /**
     * Scratch list filled by collectSameSenderNodes and read right after by toggleSenderGroupAt.
     */
    private ArrayList<TelNode> matchedNodes = new ArrayList<TelNode>();
    /**
     * Alpha on the 0–255 scale used for the black backdrop of the default-app popup, so the dim is
     * about 20 percent opaque.
     */
    private final int dimAlpha = 51;
    /**
     * Thread ids of the selected unread conversations. Its size is the count shown on the read
     * button, and markAsRead updates these threads.
     */
    private Set<Integer> selectedIds = new HashSet<Integer>();
    /**
     * Remembers whether the default-SMS hint was visible when search began, so exitSearchMode can
     * show it again.
     */
    private boolean hintWasVisible = false;

    /**
     * Starts as a copy-on-write list. A background reload in initData replaces it with whatever
     * list the service returned plus the subscription node.
     */
    private List<TelNode> telNodes = new CopyOnWriteArrayList<TelNode>();

    public ListView listView;

    public List<TelNode> getTelNodes() {
        return telNodes;
    }

    protected FlurryReporter2 getFlurryTracker() {
        return ServiceLocator.getInstance().getService(FlurryReporter2.class);
    }

    public MainActivity() {
    }

    /**
     * Only one loading dialog exists at a time: any previous one is dismissed first. Cancelling
     * the dialog clears the field through dismissLoading. Errors from creating the dialog are
     * printed rather than thrown.
     */
    public void showLoading(String text) {
        try {
            dismissLoading();
            loadingDialog = new LoadingDialog(this, text);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissLoading();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call repeatedly: the field is nulled after dismissal, so a second call does nothing.
     */
    public void dismissLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加订阅节点
     */
    private void addSubscriptionNode(List<TelNode> telNodes) {
        // Appends a summary node only when at least one subscription item exists. Its title and
        // time come from the last item in the list, its message count is the number of items, and
        // its unread count is the size of the unread list, or 0 when that list is null. For
        // example, 5 items with 2 unread give msgCount 5 and unreadCount 2. When the argument is
        // null the node goes into a new local list, so the caller's reference stays null.
        SubscribeManager dataManager = ServiceLocator.getInstance().getService(SubscribeManager.class);
        List<SubscribeItem> items = dataManager.getAllItems();
        TelNode node = null;
        if (items != null && items.size() > 0) {
            int unReadCount = 0;
            List<SubscribeItem> unReadItems = dataManager.getUnreadItems();
            if (unReadItems != null) {
                unReadCount = unReadItems.size();
            }
            node = new TelNode();
            SubscribeItem lastSubscribeItem = items.get(items.size() - 1);
            node.type = TelNode.SUBSCRIPTION_TYPE;
            node.title = lastSubscribeItem.title;
            node.date = lastSubscribeItem.recev_time;
            node.unreadCount = unReadCount;
            node.msgCount = items.size();
            node.address = "星辰助手\t \t";

        }
        if (node != null) {
            if (telNodes == null) {
                telNodes = new ArrayList<TelNode>();
            }
            telNodes.add(node);
        }
    }

    /**
     * Copies the service's current nodes into a copy-on-write list and adds the subscription node
     * only when the service returned a list. It then registers for the two data events so later
     * changes trigger a reload.
     */
    private void initData() {
        smsDataManager = ServiceLocator.getInstance().getService(MsgService.class);
        List<TelNode> tmpNodes = smsDataManager.getTelNodes();
        if (tmpNodes == null) {
            telNodes = new CopyOnWriteArrayList<TelNode>();
        } else {
            telNodes = new CopyOnWriteArrayList<TelNode>(tmpNodes);
            addSubscriptionNode(telNodes);
        }
        String[] actions = new String[] {
                "event_sms_data_ready", "event_subscription_change"
        };
        dataReceivers = BroadcastRegistry.registerReceivers(this, actions, new ReceiverCallback() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Both registered actions trigger the same reload. The work runs on the
                // TaskManager so the list query stays off the main thread.
                if ("event_sms_data_ready".equals(intent.getAction()) || "event_subscription_change".equals(intent.getAction())) {
                    TaskManager taskManager = ServiceLocator.getInstance().getService(TaskManager.class);
                    taskManager.submit(new BackgroundTask<List<TelNode>>() {

                        @Override
                        protected List<TelNode> doWork() throws Exception {
                            return loadNodes();
                        }

                        @Override
                        protected void onCompletion(List<TelNode> result, Throwable e, boolean cancelled) {
                            handleResult(result, e, cancelled);
                        }

                        // Runs in the background. It takes a fresh node list, appends the
                        // subscription node, and fills in per-node extras before the result is
                        // handed back.
                        protected List<TelNode> loadNodes() throws Exception {
                            List<TelNode> nodes = smsDataManager.getTelNodes();
                            addSubscriptionNode(nodes);
                            if (nodes != null) {
                                SmsHelper.ensureNodeExtras(nodes);
                            }
                            return nodes;
                        }

                        // A null result, from a failure or an empty service, leaves the current
                        // nodes and any loading dialog untouched. Otherwise the list is replaced,
                        // the current mode is redrawn, and a pending loading dialog (for example
                        // from mark-as-read) is closed.
                        protected void handleResult(List<TelNode> result, Throwable e, boolean cancelled) {
                            if (result != null) {
                                telNodes = result;
                                refreshAllData();
                                dismissLoading();
                            }

                        }

                    });
                }
            }

            @Override
            public void onResultError(Context context, Intent intent) {
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset here because the same instance may be created again by the system.
        firstResume = true;
        settingsPrefs = AppInfo.getInstance(this);
        if (multiDelReceiver == null) {
            multiDelReceiver = new MultiDelReceiver();
        }
        // Loads the data before the views exist. refreshAllData below then draws it once the
        // adapter has been created in initViews.
        initData();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_muti_del");
        intentFilter.addAction("action_muti_cancle");
        // On Android 13 and later a context-registered receiver must declare whether it is
        // exported. NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(multiDelReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(multiDelReceiver, intentFilter);
        }

        // Must run before checkDefaultSmsApp and refreshAllData, because both use layouts and the
        // adapter created here.
        initViews();
        checkDefaultSmsApp();
        refreshAllData();
        dbHelper = SmsDatabaseHelper.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        // All receivers are unregistered inside one try block, so an exception from one of them
        // skips the rest and is only printed.
        try {
            if (multiDelReceiver != null) {
                unregisterReceiver(multiDelReceiver);
            }
            if (dataReceivers != null) {
                for (BroadcastReceiver receiver : dataReceivers) {
                    unregisterReceiver(receiver);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResumeFragments() {
        // Flushes pending node changes before fragments resume, so they see current data.
        SmsHelper.flushNodes();
        super.onResumeFragments();
    }

    /**
     * Pushes a prepared result set into the adapter, then updates the empty tip and notifies local
     * listeners of the stranger data.
     */
    void refreshWithData(TelNodeLists data) {
        adapter.updateResults(data);
        updateEmptyTip();
        sendRefreshBroadcast();
    }

    /**
     * Replaces the adapter's rows. In selection mode the check marks are rebuilt from
     * selectedItems, because the new rows have lost their check state.
     */
    void refreshList(ArrayList<TelNode> strangers, ArrayList<TelNode> strCopy) {
        adapter.setNodes(strangers);
        if (adapter.selectionMode) {
            restoreSelectedFlags();
        }
        // Touches the shared update time before notifyDataSetChanged so the row views redraw with
        // it.
        NewsItemViewHolder.touchUpdateTime();
        adapter.notifyDataSetChanged();

        updateEmptyTip();
        sendRefreshBroadcast();
    }

    /**
     * Sends the adapter's source nodes as a local broadcast so other screens in this process can
     * refresh their stranger lists.
     */
    private void sendRefreshBroadcast() {
        Intent intent = new Intent("action_refresh_stranger_data");
        intent.putExtra("key_selected_data_result", adapter.sourceNodes);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with removeListener in onStop. onDataChanged only fires while the activity is
        // started.
        BlockedCallServices.getCallInfo().addListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private View newBlockSmsFlag;

    /**
     * Shows the new-blocked-SMS badge only when the blocked-call service reports more than zero
     * new blocked messages.
     */
    private void updateNewBlockSmsFlag() {
        int count = BlockedCallServices.getCallInfo().countNewSms();
        if (count > 0) {
            newBlockSmsFlag.setVisibility(View.VISIBLE);
        } else {
            newBlockSmsFlag.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger2.info("MainActivity", "onStop In");
        // Clears the cached time strings so they are rebuilt after the activity comes back.
        SmsTimeFormatter.clearCache();
        BlockedCallServices.getCallInfo().removeListener(this);
    }

    /**
     * Inflates the layout, wires every button and listener, and creates the adapter. The adapter
     * must exist before the search, scroll and mode code below, which all read it.
     */
    private void initViews() {
        setContentView(R.layout.main_activity_new);
        ViewUtils.noop(this);

        listView = (ListView) findViewById(R.id.main_list_new);
        emptyTipView = (LoadingEmptyTipView) findViewById(R.id.main_null_layout);
        emptyTipView.setVgContentView(listView);
        listContainer = (LinearLayout) findViewById(R.id.main_list_ly);
        topRelativeLayout = (RelativeLayout) findViewById(R.id.main_top_relativelayout);

        enterMulModeSelectLayout = (RelativeLayout) findViewById(R.id.main_enter_mulmode_select);

        searchLayout = (RelativeLayout) findViewById(R.id.main_search_layout);
        searchExitButton = (ImageView) findViewById(R.id.main_search_exit);
        moreResultLayout = (RelativeLayout) findViewById(R.id.main_more_result_layout);
        moreResultExitButton = (ImageView) findViewById(R.id.main_more_result_exit);
        // Leaves the more-results page: the highlighted keyword goes back into the search box, the
        // list is redrawn, and the layout is recomputed for the current mode.
        moreResultExitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter.isFilteredMode();
                searchView.setText(adapter.highlightKeyword);
                adapter.notifyDataSetChanged();
                updateLayoutForMode();
            }
        });

        adapter = new MainListAdapter(this, this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);
        searchExitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitSearchMode();
            }
        });
        searchView = (MainSearchView) findViewById(R.id.main_search_msg);
        // A tap on the search box enters search only from the contact list, so taps during an
        // active search do not reset it.
        searchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adapter.isContactMode()) {
                    enterSearchMode();
                }
            }
        });
        searchButton = (Button) findViewById(R.id.main_search);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                enterSearchMode();
            }
        });

        // Opens the blocked-SMS screen with a custom pop animation.
        findViewById(R.id.main_garbage_sms).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, BlockSmsActivityNewStyle.class);
                MainActivity.this.startActivity(intent);
                MainActivity.this.overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
            }
        });

        newBlockSmsFlag = findViewById(R.id.new_blocksms_flag);
        // Sets the badge once at start. onDataChanged keeps it current afterwards.
        updateNewBlockSmsFlag();

        mulNodeSelectButton = (TextView) findViewById(R.id.main_mulNode_Select);
        // Acts as a select-all / select-none toggle, driven by allSelected, which
        // updateSelectionButtons keeps in step with the adapter.
        mulNodeSelectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (allSelected) {
                    KpiManager.removeKpiAsync("b96");
                    clearMultiSelection();
                } else {
                    KpiManager.removeKpiAsync("b95");
                    enterMultiSelectMode();

                }
            }
        });

        mulNodeSelectCancelButton = (TextView) findViewById(R.id.main_mulNode_select_cancel);
        mulNodeSelectCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearSelection();
            }
        });

        listView.setSelection(savedScrollPosition);
        // Any scroll-state change hides the soft keyboard. During an active search the list is
        // also refreshed.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                SearchHelper.setKeyboardVisible(false, getApplicationContext(), view);
                if (adapter.searchActive) {
                    refreshView();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        writeSmsButton = (Button) findViewById(R.id.main_write_sms);
        writeSmsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KpiManager.removeKpiAsync("b20");

                Intent intent = new Intent();
                intent.setClass(MainActivity.this, CreatMsgActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("com.dramelix.ui.CreMsgSelPerActivity.AdapterState", "2");
                intent.putExtras(mBundle);
                MainActivity.this.startActivity(intent);
            }
        });

        // Looks the tab background up in the parent activity's layout. This activity must
        // therefore run embedded in a parent that contains that view, or getParent() returns null.
        tabBackground = (FrameLayout) getParent().findViewById(R.id.v_tab_bg);
        multiModeBottomLayout = findViewById(R.id.main_multi_mode_bottom_layout);
        topLayout = (RelativeLayout) findViewById(R.id.main_top_relativelayout);
        updateHintLayout = (RelativeLayout) findViewById(R.id.main_update_hint_layout);
        updateHintSettingButton = (TextView) findViewById(R.id.main_update_hint_setting_btn);
        // Asks the system to make this package the default SMS app. It uses request code 100, the
        // same as checkDefaultSmsApp, so onActivityResult handles both.
        updateHintSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KpiManager.removeKpiAsync("b115");

                String pkgName = getPackageName();
                Intent intent = new Intent(
                        "android.provider.Telephony.ACTION_CHANGE_DEFAULT");
                intent.putExtra("package",
                        pkgName);
                startActivityForResult(intent, 100);
            }

        });
        updateHintCloseButton = findViewById(R.id.main_update_hint_close_btn);
        // Hides the default-SMS hint and clears the upgraded-install flag in AppInfo.
        updateHintCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateHintLayout.setVisibility(View.GONE);
                AppInfo.getInstance().setUpgradedInstall(false);
            }
        });

        blockSettingHintLayout = (RelativeLayout) findViewById(R.id.main_block_setting_hint_layout);
        blockSettingHintLayout.findViewById(R.id.main_block_setting_hint_close_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                blockSettingHintLayout.setVisibility(View.GONE);
            }
        });
        blockSettingHintSettingButton = (TextView) blockSettingHintLayout.findViewById(R.id.main_block_setting_hint_setting_btn);
        // Opens the spam-SMS settings screen and hides the hint so it does not show again on
        // return.
        blockSettingHintSettingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingSpamSMSActivity.class);
                startActivity(intent);
                blockSettingHintLayout.setVisibility(View.GONE);
            }
        });

        // Puts the screen into the normal layout when the adapter starts in contact mode.
        if (adapter.isContactMode()) {
            showNormalMode();
        }

        initMultiModeBar();
        // Only on test builds does tapping the top image send a fake verification SMS.
        if (TestFlags.testNet) {
            View topImage = findViewById(R.id.main_top_image);
            topImage.setClickable(true);
            topImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDebugChat();
                }
            });
        }
    }

    public TextView blockSettingHintSettingButton;
    public TextView updateHintSettingButton;

    private void openDebugChat() {
        // Builds an address from the fixed prefix plus a rounded random value from 0 to 100, so
        // repeated taps usually reach different threads.
        String address = "13500000000" + Math.round(Math.random() * 100.0);
        AppUtil.sendFakeVerificationSms(this, address);
    }

    /**
     * Sets up the two bottom buttons of selection mode: the read button, whose count comes from
     * selectedIds, and the delete button, whose count comes from selectedItems. Both counts start
     * at 0.
     */
    private void initMultiModeBar() {
        multiModeReadButton = (SlgConfirmButton) findViewById(R.id.main_multi_mode_bottom_read);
        multiModeReadButton.init();
        multiModeReadButton.setPrefixTitle("已读");
        multiModeReadButton.setTitleSize(18.0F);
        multiModeReadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection is cleared first. selectedIds is not touched by clearSelection, so
                // markAsRead still sees the thread ids chosen before the click.
                clearSelection();
                // Passes true when the button title equals the read prefix exactly. That value
                // means every unread message in the inbox is updated, not just the selected
                // threads.
                markAsRead("已读".equals(multiModeReadButton.getButtonTitle()));
            }
        });

        multiModeDeleteButton = (SlgConfirmButton) findViewById(R.id.main_multi_mode_bottom_delete);
        multiModeDeleteButton.init();
        multiModeDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Works only in selection mode. With nothing selected no confirmation appears, but
                // the list is still refreshed.
                if (adapter.selectionMode) {
                    KpiManager.removeKpiAsync("b93");
                    if (selectedItems.size() > 0) {
                        confirmDelete();
                    }
                    adapter.refreshList();
                }
            }
        });

        multiModeDeleteButton.setPrefixTitle("删除");
        multiModeDeleteButton.setNumber(0);
        multiModeDeleteButton.setTitleSize(18.0F);
    }

    /**
     * Marks messages read on a background executor. With allContact every unread SMS and MMS row
     * is updated; otherwise only the threads in selectedIds are. An empty id set without
     * allContact returns at once, so the IN clause is never empty.
     */
    private void markAsRead(final boolean allContact) {
        if (!allContact && selectedIds.size() == 0) {
            return;
        }
        dismissLoading();

        // Only one mark-read task runs at a time. The previous one is cancelled before the new one
        // is created.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        // Copies the ids so the background query is unaffected by later changes to selectedIds.
        final Set<Integer> selectedThreadIds = new HashSet<Integer>(selectedIds);
        currentTask = new BackgroundTask<Integer>() {

            @Override
            protected Integer doWork() throws Exception {
                return markReadInBackground();
            }

            protected Integer markReadInBackground() {
                int updatedCount = 0;
                try {
                    ContentValues values = new ContentValues();
                    values.put("read", 1);
                    if (allContact) {
                        // Updates only rows whose read column is 0. The SMS and MMS counts are
                        // summed into the result.
                        updatedCount += getContentResolver().update(SmsContract.MSG_URI, values, "read=0", null);
                        updatedCount += getContentResolver().update(SmsContract.mmsUri, values, "read=0", null);
                    } else {
                        // Builds a where clause from the ids. For ids {5, 9} it yields thread_id
                        // IN ('5','9'), after the trailing comma is removed below.
                        StringBuffer whereBuffer = new StringBuffer();
                        whereBuffer.append("thread_id IN (");
                        for (Integer integer : selectedThreadIds) {
                            whereBuffer.append("'" + integer.intValue() + "'");
                            whereBuffer.append(',');
                        }
                        if (whereBuffer.charAt(whereBuffer.length() - 1) == ',') {
                            whereBuffer.setLength(whereBuffer.length() - 1);
                        }
                        whereBuffer.append(")");
                        updatedCount += getContentResolver().update(SmsContract.MSG_URI, values, whereBuffer.toString(), null);
                        updatedCount += getContentResolver().update(SmsContract.mmsUri, values, whereBuffer.toString(), null);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return updatedCount;
            }

            @Override
            protected void onCompletion(Integer result, Throwable e, boolean cancelled) {
                handleReadResult(result, e, cancelled);
            }

            // Closes the dialog only when nothing changed, the task failed, or it was cancelled. A
            // non-zero result leaves it open until a later dismissLoading, such as the one after a
            // data reload.
            protected void handleReadResult(Integer result, Throwable e, boolean cancelled) {
                if (result == null || cancelled || result == 0) {
                    dismissLoading();
                }
            }
        };

        TaskExecutor executor = TaskExecutor.getInstance();
        executor.execute(currentTask);
        // The dialog is shown after the task is handed to the executor. The task holds no
        // reference to the dialog, only to dismissLoading.
        showLoading("正在将未读短信标为已读");
    }

    /**
     * On the two models listed in needsNoConfirmDelete the delete dialog opens directly. Elsewhere
     * a confirmation activity is started with request code 102, and onActivityResult opens the
     * dialog only when that activity returns a true confirm result.
     */
    private void confirmDelete() {
        if (needsNoConfirmDelete()) {
            showMultiDelDialog();
        } else {
            Intent intent = new Intent(this, ConfirmDialogCommon.class);
            String message = "确定删除所选会话吗？";
            intent.putExtra("key_message", message);
            intent.putExtra("key_confirm_ok_btn_text", "确定");
            startActivityForResult(intent, 102);
        }
    }

    /**
     * Compares the device model string against two fixed model names.
     */
    private boolean needsNoConfirmDelete() {
        return android.os.Build.MODEL.equals("SM-G9009D") || android.os.Build.MODEL.equals("OPPO R7");
    }

    /**
     * Opens the multi-delete dialog with the selection count as text. It does nothing when the
     * selection is empty. The count is also put into a local map that is not passed on.
     */
    protected void showMultiDelDialog() {
        KpiManager.removeKpiAsync("b97");
        if (selectedItems.size() > 0) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("__ct__", String.valueOf(selectedItems.size()));

            multiDelDialog = new MultiDelDialog(this, "" + selectedItems.size(), "MainActivity");
            multiDelDialog.setCanceledOnTouchOutside(false);
            multiDelDialog.show();
        }
    }

    /**
     * Switches the adapter to the empty-search state, makes the search box focusable and editable,
     * places the cursor at 0, shows the keyboard, and loads search history. The default-SMS hint
     * is hidden, and its visibility is remembered so exitSearchMode can restore it.
     */
    protected void enterSearchMode() {
        adapter.switchToNoResultMode();
        updateLayoutForMode();
        searchView.setFocusable(true);
        searchView.setFocusableInTouchMode(true);
        searchView.setClickable(true);
        searchView.requestFocus();
        searchView.setCursorVisible(true);
        searchView.setSelection(0);
        SearchHelper.setKeyboardVisible(true, this, searchView);
        adapter.notifyDataSetChanged();
        adapter.loadSearchHistory();

        hintWasVisible = updateHintLayout.getVisibility() == View.VISIBLE;
        updateHintLayout.setVisibility(View.GONE);
    }

    /**
     * True when an SMS arrived after the menu was last opened. markMenuShown sets the menu time.
     */
    public boolean hasNewMessages() {
        return settingsPrefs.getLastSmsTime() > settingsPrefs.getLastMenuTime();
    }

    /**
     * True when there is a new-version notice, a pending update, or an SMS newer than the last
     * menu item click.
     */
    public boolean hasPendingNotice() {
        boolean newVersion = DeviceInfo2.getInstance().isShowNotify();
        boolean updateHint = AppInfo.getInstance().hasPendingUpdate();
        long lastTime = settingsPrefs.getLastSmsTime();
        boolean menuVisited = settingsPrefs.getMenuItemClickTime() >= lastTime;
        return newVersion || !menuVisited || updateHint;
    }

    /**
     * In selection mode the menu key works like the select-all toggle. Otherwise it logs the
     * notice events, records that the menu was shown, and opens the top popup menu anchored to the
     * top bar.
     */
    private void showMoreMenu() {
        if (adapter.selectionMode) {
            if (allSelected) {
                KpiManager.removeKpiAsync("b96");
                clearMultiSelection();
            } else {
                KpiManager.removeKpiAsync("b95");
                enterMultiSelectMode();
            }
        } else {
            if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                if (!hasNewMessages() && hasPendingNotice()) {
                    KpiManager.removeKpiAsync("b125");
                }
            } else if (hasPendingNotice()) {
                KpiManager.removeKpiAsync("b125");
            }

            markMenuShown();

            KpiManager.removeKpiAsync("b2");

            moreMenuPopup = MainActivityHelper.createTopMenu(this);
            int[] location = new int[2];
            topLayout.getLocationOnScreen(location);
            // Places the popup from the top right. The x offset is half the bar's screen x,
            // negated, minus 20. The y is the bar's bottom minus 4 dp. For a bar at (0, 50) with
            // height 100, x is -20 and y is 150 minus the pixel value of 4 dp.
            moreMenuPopup.showAtLocation(topLayout, Gravity.TOP | Gravity.RIGHT,
                    -location[0] / 2 - 20,
                    location[1]
                            + topLayout.getHeight()
                            - DensityUtil.dpToPx(
                                    getApplicationContext(), 4.0F));
        }
    }

    /**
     * Clears the new-version notice and stamps the menu time. After this, hasNewMessages is false
     * until the next SMS arrives.
     */
    private void markMenuShown() {
        DeviceInfo2.getInstance().saveShowNotifySync(false);
        settingsPrefs.setLastMenuTime(System.currentTimeMillis());
        SmsHelper.flushNodes();
    }

    /**
     * Reloads the rows for whichever mode the adapter is in. In contact mode the loading tip shows
     * first and check marks are rebuilt if a selection is active. In the search modes the filters
     * or message search are run again. Before initViews the adapter is null and nothing happens.
     */
    private void refreshAllData() {
        Logger2.info("MainActivity", "updateAllData in");
        if (adapter != null) {
            if (adapter.isContactMode()) {
                showLoadingTip();
                adapter.refreshList();
                if (adapter.selectionMode) {
                    restoreSelectedFlags();
                }
            } else if (adapter.isFilteredMode()) {
                adapter.filterContacts();
                adapter.loadSearchResults();
                adapter.notifyDataSetChanged();
            } else if (adapter.isHistoryMode()) {
                adapter.filterContacts();
                adapter.notifyDataSetChanged();
            } else if (adapter.isMessageMode()) {
                adapter.refreshSearchMessages();
            }
        }
        Logger2.info("MainActivity", "updateAllData out");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is the default-SMS prompt. On success an optional vendor protection intent
        // is offered in a popup. A cancel is only logged.
        if (requestCode == 100) {
            switch (resultCode) {
            case Activity.RESULT_OK:
                Logger2.info("MainActivity", "Set default for kitkat.");
                Intent intent = AppUtil.getHuaweiProtectIntent(this);
                if (intent != null) {
                    KpiManager.removeKpiAsync("AEP");
                    showSetDefaultPopup(intent);
                }
                break;

            case Activity.RESULT_CANCELED:
                Logger2.error("MainActivity", "Fail to set default for kitkat.");
                break;
            }
        } else if (requestCode == 102) {
            // A missing result intent counts as not confirmed, so nothing is deleted.
            boolean deleteConfirmed = data != null ? data.getBooleanExtra("key_confirm_result", false) : false;
            if (deleteConfirmed) {
                showMultiDelDialog();
            }
        }

    }

    /**
     * Shows a full-width popup below the status bar with a dimmed backdrop. Confirm dismisses it
     * and launches the given intent; cancel only dismisses. Being focusable and outside-touchable,
     * it also closes when the user taps outside.
     */
    private void showSetDefaultPopup(final Intent intent) {
        int actionBarH = ViewUtils.getStatusBarHeight(this);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        View contentView = ((LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.set_default_protect, null);
        TextView ok = (TextView) contentView
                .findViewById(R.id.setdefault_confirm);
        TextView cancel = (TextView) contentView
                .findViewById(R.id.setdefault_cancel);
        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(dm.widthPixels);
        popupWindow.setHeight(dm.heightPixels - actionBarH);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // 设置半透明背景
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#000000"));
        cd.setAlpha(dimAlpha);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setAnimationStyle(R.style.chatlist_popmenu_animation);
        popupWindow.showAtLocation(listView,
                Gravity.NO_GRAVITY,
                0, actionBarH);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KpiManager.removeKpiAsync("AEQ");
                popupWindow.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                KpiManager.removeKpiAsync("AER");
                startActivity(intent);
            }
        });
    }

    /**
     * Removes every entry from selectedItems, leaves selection mode, returns to the contact
     * layout, and reloads. The scroll position saved in savedScrollPosition is then restored.
     */
    public void clearSelection() {
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            selectedItems.remove(i);
        }
        adapter.selectionMode = false;
        adapter.switchToContactMode();
        showNormalMode();
        refreshView();
        listView.setSelection(savedScrollPosition);
    }

    /**
     * Called from the receiver with the number of snapshot entries processed. For each of those
     * entries, every selected item whose type equals the entry's type has its matching
     * conversation in telNodes reset: counts, date and flags are set to 0. The first match by
     * thread id is reset, then the selection is emptied and the list redrawn.
     */
    private void afterDelete(int count) {
        Logger2.info("MainActivity", "afterDelAction begin");
        adapter.selectionMode = false;
        try {
            readableDb = dbHelper.getReadableDatabase();
            for (int deleted = 0; deleted < count; deleted++) {
                for (int selected = 0; selected < selectedItems.size(); selected++) {
                    if (selectedItems.get(selected).type == selectedItemsCopy.get(deleted).type) {
                        TelNode node = selectedItems.get(selected);
                        for (int i = 0; i < telNodes.size(); i++) {
                            TelNode telNode = telNodes.get(i);
                            if (telNode.threadId == node.threadId) {
                                telNode.msgCount = 0;
                                telNode.date = 0L;
                                telNode.readFlag = 0;
                                telNode.setFlag(0);
                                break;
                            }
                        }
                    }
                }
            }
            // The readable database opened above is closed here. A SQLException skips this close
            // and is printed.
            readableDb.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            selectedItems.remove(i);
        }
        refreshView();
        Logger2.info("MainActivity", "afterDelAction end");
    }

    /**
     * Called by the blocked-call service while this activity is registered as a listener, between
     * onStart and onStop.
     */
    @Override
    public void onDataChanged() {
        updateNewBlockSmsFlag();
    }

    /**
     * Takes a snapshot of the current selection, then hands that snapshot to the batch delete
     * manager. afterDelete later indexes into this same copy.
     */
    public void startMultiDelete() {

        for (int i = selectedItemsCopy.size() - 1; i >= 0; i--) {
            selectedItemsCopy.remove(i);
        }
        for (TelNode node : selectedItems) {
            selectedItemsCopy.add(node);
        }
        BatchDeleteManager.getInstance().deleteThreads(selectedItemsCopy,
                this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored, and every item counts as handled.
        super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Restores the non-search, non-selection layout: top bar and tab background visible, selection
     * and search bars hidden.
     */
    public void showNormalMode() {
        adapter.switchToContactMode();
        topRelativeLayout.setVisibility(View.VISIBLE);
        enterMulModeSelectLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        multiModeBottomLayout.setVisibility(View.GONE);
        tabBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Selects every row. A stranger-group row adds all of the adapter's source nodes. A
     * sender-group row adds that address's shown conversations, using the same filter as
     * collectSameSenderNodes. Any other row adds itself. The selection is cleared first, so
     * calling this twice does not add duplicates.
     */
    public void enterMultiSelectMode() {
        for (int m = selectedItems.size() - 1; m >= 0; m--) {
            selectedItems.remove(m);
        }
        adapter.setAllChecked(true);
        for (int i = 0; i < adapter.getNodes().size(); i++) {
            TelNode shownNode = adapter.getNodes().get(i);
            // Queried once per row. markBlocked uses the result to decide which stranger threads
            // count as part of the sender group.
            Set<Integer> blockedThreadIds = dbHelper
                    .getThreadIdsWithOperation();
            if (TelNode.isStrangerGroup(shownNode)) {
                for (int j = 0; j < adapter.sourceNodes.size(); j++) {
                    selectedItems.add(adapter.sourceNodes.get(j));
                }
            } else if (TelNode.isSenderGroup(adapter.getNodes().get(i))) {
                String address = adapter.getNodes().get(i).address;
                List<TelNode> nodes = new ArrayList<TelNode>();
                for (TelNode telNode : telNodes) {
                    if (!telNode.address.equals(address)) {
                        continue;
                    }
                    if (!telNode.isShown()) {
                        continue;
                    }
                    // A stranger thread joins only if it has messages, a title, and markBlocked
                    // accepts it with the blocked thread ids. Known-contact threads join
                    // unconditionally.
                    if (telNode.isStranger()) {
                        if (telNode.msgCount > 0 && telNode.title != null) {
                            if (MainActivityHelper.markBlocked(telNode,
                                    blockedThreadIds)) {
                                nodes.add(telNode);
                            }
                        }
                    } else {
                        nodes.add(telNode);
                    }
                }
                for (int j = 0; j < nodes.size(); j++) {
                    selectedItems.add(nodes.get(j));
                }
            } else {
                selectedItems.add(adapter.getNodes().get(i));
            }
        }
        refreshSelectionUi();
    }

    /**
     * Unchecks every row and empties selectedItems while staying in selection mode.
     */
    public void clearMultiSelection() {
        adapter.setAllChecked(false);
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            selectedItems.remove(i);
        }
        refreshSelectionUi();
    }

    /**
     * Each tip helper also sets the auth_path_view: visible only with the empty tip, hidden while
     * loading, with content, or in search.
     */
    private void showLoadingTip() {
        emptyTipView.showLoading("正在加载...");
        findViewById(R.id.auth_path_view).setVisibility(View.GONE);
    }

    private void showEmptyTip() {
        emptyTipView.showEmpty();
        findViewById(R.id.auth_path_view).setVisibility(View.VISIBLE);
    }

    private void hideEmptyTip() {
        emptyTipView.hideAll();
        findViewById(R.id.auth_path_view).setVisibility(View.GONE);
    }

    private void hideTipView() {
        emptyTipView.setVisibility(View.GONE);
        findViewById(R.id.auth_path_view).setVisibility(View.GONE);

    }

    /**
     * In contact mode the empty state shows only when the adapter has zero rows. Every other mode
     * hides it. Errors are printed.
     */
    public void updateEmptyTip() {
        try {
            if (adapter.isContactMode()) {
                if (adapter.getCount() == 0) {
                    showEmptyTip();
                } else {
                    hideEmptyTip();
                }
            } else {
                hideEmptyTip();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        Logger2.info("MainActivity", "onResume In");
        // The page-start event is paired with the page-end event in onPause.
        getFlurryTracker().onPageStart("短信");
        super.onResume();
        // Re-initialises the message service only after a real pause, not on the first resume
        // after onCreate.
        if (wasPaused) {
            wasPaused = false;
            smsDataManager.init();
        }
        updateDefaultSmsHint();
        isActive = true;
        AppInfo.getInstance(this).setAppActiveAlive(1);
        try {
            adapter.updateFlags();
            // Every resume leaves search mode, so a search never survives the activity going to
            // the background.
            exitSearchMode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (firstResume) {
            firstResume = false;
        }
        Logger2.info("MainActivity", "onResume Out");
    }

    /**
     * On Android versions above 4.3, where a default SMS app exists, shows the default-SMS hint
     * only when this app is not the default, and hides the block-settings hint then. On older
     * versions the hint is always hidden. Unlike checkDefaultSmsApp, it never launches the system
     * prompt.
     */
    private void updateDefaultSmsHint() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (!PhoneUtils.isDefaultSmsApp()) {
                    if (updateHintLayout != null) {
                        updateHintLayout.setVisibility(View.VISIBLE);
                    }
                    blockSettingHintLayout.setVisibility(View.GONE);
                } else {
                    if (updateHintLayout != null) {
                        updateHintLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                if (updateHintLayout != null) {
                    updateHintLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the block-settings hint at most once per install: the preference flag is set as it is
     * shown.
     */
    private void showBlockSettingHintOnce() {
        boolean shown = SharedPrefs.getInstance().getBoolean(blockSmsTipKey, false);
        if (!shown) {
            blockSettingHintLayout.setVisibility(View.VISIBLE);
            SharedPrefs.getInstance().putBoolean(blockSmsTipKey, true);
        }
    }

    /**
     * Run once from onCreate. When this app is not the default SMS app on Android versions above
     * 4.3, it shows the hint and launches the system change-default prompt, whose result arrives
     * with request code 100. Otherwise the default-SMS hint is hidden and the one-time
     * block-settings hint may appear. Exceptions are printed.
     */
    private void checkDefaultSmsApp() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (!PhoneUtils.isDefaultSmsApp()) {
                    if (updateHintLayout != null) {
                        updateHintLayout.setVisibility(View.VISIBLE);
                        blockSettingHintLayout.setVisibility(View.GONE);
                    }

                    String pkgName = ServiceLocator.getInstance().getContext().getPackageName();
                    Intent intent = new Intent(
                            "android.provider.Telephony.ACTION_CHANGE_DEFAULT");
                    intent.putExtra("package", pkgName);
                    startActivityForResult(intent, 100);
                } else {
                    if (updateHintLayout != null) {
                        updateHintLayout.setVisibility(View.GONE);
                        showBlockSettingHintOnce();
                    }
                }
            } else {
                if (updateHintLayout != null) {
                    updateHintLayout.setVisibility(View.GONE);
                    showBlockSettingHintOnce();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        Logger2.info("MainActivity", "onPause in");
        getFlurryTracker().onPageEnd("短信");
        super.onPause();
        isActive = false;
        wasPaused = true;
        Logger2.info("MainActivity", "onPause out");
    }

    /**
     * Rebuilds the check marks after the adapter's rows change. All rows are unchecked, then each
     * selected node with a non-zero thread id checks every row that has the same address and
     * thread id. With an empty selection or empty rows, everything stays unchecked.
     */
    private void restoreSelectedFlags() {
        adapter.setAllChecked(false);
        if (selectedItems != null && selectedItems.size() > 0
                && adapter.telNodes != null && adapter.telNodes.size() > 0) {
            for (TelNode toFind : selectedItems) {
                if (toFind.threadId == 0) {
                    continue;
                }
                for (int i = 0; i < adapter.telNodes.size(); i++) {
                    if ((adapter.telNodes.get(i).address.equals(toFind.address))
                            && (adapter.telNodes.get(i).threadId == toFind.threadId)) {
                        adapter.setChecked(i, true);
                    }
                }
            }
        }
    }

    /**
     * Recomputes the read button's id set and both counts from selectedItems. A node counts as
     * unread when it is flagged unread, has a positive unread count, and is not a stranger group.
     * A stranger-group node contributes its own thread id under the same unread test. The select
     * button text follows adapter.isAllChecked().
     */
    private void updateSelectionButtons() {
        boolean isAllChecked = adapter.isAllChecked();
        selectedIds.clear();
        for (TelNode node : selectedItems) {
            if (TelNode.isUnread(node) && node.unreadCount > 0 && !TelNode
                    .isStrangerGroup(node)) {
                selectedIds.add(node.threadId);
            } else {
                if (TelNode.isStrangerGroup(node)) {
                    for (int i = 0; i < adapter.sourceNodes.size(); i++) {
                        if (TelNode.isUnread(node) && node.unreadCount > 0) {
                            selectedIds.add(node.threadId);
                        }
                    }
                }
            }
        }
        if (isAllChecked) {
            allSelected = true;
            mulNodeSelectButton.setText("全不选");
        } else {
            allSelected = false;
            mulNodeSelectButton.setText("全选");
        }
        int number = selectedItems.size();
        multiModeDeleteButton.setNumber(number);
        multiModeReadButton.setNumber(selectedIds.size());
    }

    /**
     * Updates the bar buttons, then redraws the rows with a fresh update time.
     */
    private void refreshSelectionUi() {
        updateSelectionButtons();
        NewsItemViewHolder.touchUpdateTime();
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns to the contact list: hides the keyboard, makes the search box non-editable, clears
     * the text and search results, and ends the adapter's search. The default-SMS hint comes back
     * if it was visible when search started.
     */
    private void exitSearchMode() {
        adapter.switchToContactMode();
        updateLayoutForMode();
        SearchHelper.setKeyboardVisible(false, getApplicationContext(), searchView);
        searchView.setFocusable(false);
        searchView.setFocusableInTouchMode(false);
        searchView.setClickable(false);
        searchView.setText("");
        adapter.searchResults.clear();
        adapter.exitSearch();
        adapter.notifyDataSetChanged();

        if (hintWasVisible) {
            updateHintLayout.setVisibility(View.VISIBLE);
            blockSettingHintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws for the current mode. Contact mode reloads the rows. History mode reruns the contact
     * filter. Message mode reruns the message search. Filtered mode reruns both searches. Any
     * other state falls back to contact mode and reloads. Exceptions are printed, so a failed
     * refresh leaves the old rows in place.
     */
    public void refreshView() {
        Logger2.info("MainActivity", "updateView in");
        try {
            if (adapter != null) {
                if (adapter.isContactMode()) {
                    updateLayoutForMode();
                    adapter.refreshList();
                    NewsItemViewHolder.touchUpdateTime();
                    adapter.notifyDataSetChanged();
                } else if (adapter.isHistoryMode()) {
                    adapter.filterContacts();
                    adapter.notifyDataSetChanged();
                } else if (adapter.isMessageMode()) {
                    adapter.refreshSearchMessages();
                } else {
                    if (adapter.isFilteredMode()) {
                        adapter.filterContacts();
                        adapter.loadSearchResults();
                        adapter.notifyDataSetChanged();
                    } else if (adapter.isMessageMode()) {
                        adapter.refreshSearchMessages();
                    } else {
                        adapter.switchToContactMode();
                        updateLayoutForMode();
                        adapter.refreshList();
                        NewsItemViewHolder.touchUpdateTime();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.info("MainActivity", "updateView out");
    }

    /**
     * The only place that sets the visibility of the main panels for each mode. Contact mode shows
     * the top bar and compose button. Number (selection) mode shows the select bar and bottom
     * action bar. The no-result and filtered modes show the search bar and hide the empty tip.
     * History and message modes show the more-results bar.
     */
    public void updateLayoutForMode() {
        if (adapter.isContactMode()) {
            topLayout.setVisibility(View.VISIBLE);
            enterMulModeSelectLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            multiModeBottomLayout.setVisibility(View.GONE);
            tabBackground.setVisibility(View.VISIBLE);
            writeSmsButton.setVisibility(View.VISIBLE);
            moreResultLayout.setVisibility(View.GONE);
        } else if (adapter.isNumberMode()) {
            topLayout.setVisibility(View.GONE);
            enterMulModeSelectLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            multiModeBottomLayout.setVisibility(View.VISIBLE);
            tabBackground.setVisibility(View.GONE);
            writeSmsButton.setVisibility(View.GONE);
            moreResultLayout.setVisibility(View.GONE);
        } else if (adapter.isNoResultMode() || adapter.isFilteredMode()) {
            hideTipView();
            listContainer.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
            enterMulModeSelectLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            multiModeBottomLayout.setVisibility(View.GONE);
            tabBackground.setVisibility(View.VISIBLE);
            moreResultLayout.setVisibility(View.GONE);
            writeSmsButton.setVisibility(View.GONE);

        } else if (adapter.isHistoryMode() || adapter.isMessageMode()) {
            topLayout.setVisibility(View.GONE);
            enterMulModeSelectLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            multiModeBottomLayout.setVisibility(View.GONE);
            tabBackground.setVisibility(View.VISIBLE);
            moreResultLayout.setVisibility(View.VISIBLE);
            writeSmsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Empty handler; clearing the search text triggers nothing here.
     */
    void onSearchCleared() {
    }

    /**
     * Fills matchedNodes with every shown conversation from telNodes that has this address.
     * Stranger threads are kept only when they have messages, a title, and markBlocked accepts
     * them with the current blocked thread ids.
     */
    private void collectSameSenderNodes(String address) {
        matchedNodes.clear();
        Set<Integer> blockedThreadIds = dbHelper.getThreadIdsWithOperation();
        for (TelNode telNode : telNodes) {
            if (!telNode.address.equals(address)) {
                continue;
            }
            if (!telNode.isShown()) {
                continue;
            }
            if (telNode.isStranger()) {
                if (telNode.msgCount > 0 && telNode.title != null) {
                    if (MainActivityHelper.markBlocked(telNode,
                            blockedThreadIds)) {
                        matchedNodes.add(telNode);
                    }
                }
            } else {
                matchedNodes.add(telNode);
            }
        }
    }

    /**
     * Entered by a long press in contact mode. It switches to number mode with all checks and both
     * selection lists cleared. The list then scrolls to one row above the old first visible row;
     * when that is -1, the scroll is left unchanged. The position argument is not used to
     * pre-check the pressed row.
     */
    private void enterMultiSelectAt(int position) {
        adapter.switchToNumberMode();
        savedFirstVisible = listView.getFirstVisiblePosition() - 1;
        adapter.selectionMode = true;
        adapter.setAllChecked(false);
        selectedItems.clear();
        selectedItemsCopy.clear();
        updateLayoutForMode();
        adapter.refreshList();
        updateSelectionButtons();
        NewsItemViewHolder.touchUpdateTime();
        adapter.notifyDataSetChanged();
        if (savedFirstVisible >= 0) {
            listView.setSelection(savedFirstVisible);
        }
    }

    /**
     * Toggles a stranger-group row. Checking it adds all of the adapter's source nodes. Unchecking
     * removes, for each source node, the first selected item with the same thread id. Out-of-range
     * positions are ignored.
     */
    private void toggleThreadAt(int position) {
        if (position < 0 || position >= adapter.getNodes().size()) {
            return;
        }
        if (adapter.isChecked(position)) {
            adapter.setChecked(position, false);
            for (int i = 0; i < adapter.sourceNodes.size(); i++) {
                for (int j = 0; j < selectedItems.size(); j++) {
                    if (selectedItems.get(j).threadId == adapter.sourceNodes.get(i).threadId) {
                        selectedItems.remove(j);
                        break;
                    }
                }
            }
        } else {
            adapter.setChecked(position, true);
            for (int i = 0; i < adapter.sourceNodes.size(); i++) {
                selectedItems.add(adapter.sourceNodes.get(i));
            }
        }
        refreshSelectionUi();
    }

    /**
     * Toggles a sender-group row. The row's member conversations are gathered first with
     * collectSameSenderNodes, and then all of them are added, or the first selected match of each
     * by thread id is removed.
     */
    private void toggleSenderGroupAt(int position) {
        if (position < 0 || position >= adapter.getNodes().size()) {
            return;
        }
        collectSameSenderNodes(adapter.getNodes().get(position).address);
        if (adapter.isChecked(position)) {
            adapter.setChecked(position, false);
            for (int i = 0; i < matchedNodes.size(); i++) {
                for (int j = 0; j < selectedItems.size(); j++) {
                    if (selectedItems.get(j).threadId == matchedNodes.get(i).threadId) {
                        selectedItems.remove(j);
                        break;
                    }
                }
            }
        } else {
            adapter.setChecked(position, true);
            for (int i = 0; i < matchedNodes.size(); i++) {
                selectedItems.add(matchedNodes.get(i));
            }
        }
        refreshSelectionUi();
    }

    /**
     * Toggles a single conversation row, adding its node or removing the first selected node with
     * the same thread id.
     */
    private void toggleSingleAt(int position) {
        if (position < 0 || position >= adapter.getNodes().size()) {
            return;
        }
        if (adapter.isChecked(position)) {
            adapter.setChecked(position, false);
            for (int i = 0; i < selectedItems.size(); i++) {
                if (selectedItems.get(i).threadId == adapter.getNodes()
                        .get(position).threadId) {
                    selectedItems.remove(i);
                    break;
                }
            }
        } else {
            adapter.setChecked(position, true);
            selectedItems.add(adapter.getNodes().get(position));
        }
        refreshSelectionUi();
    }

    /**
     * In selection mode a tap toggles the row. Otherwise the action depends on the adapter mode,
     * and each mode block below maps list positions to its own data.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppInfo syInfo = AppInfo.getInstance(this);
        if (adapter.selectionMode) {
            toggleAt(position);
        } else {
            // The upper bound allows one extra position when search is blocked in contact mode.
            if (adapter.isContactMode()
                    && position <= (adapter.isContactMode() && adapter.isSearchBlocked() ? 1 : 0) + adapter.getNodes().size()) {
                // A row with extras opens one of three places: a stranger group opens the stranger
                // list with the source nodes, a sender group opens its chat, and a subscription
                // opens the subscription list. A plain row has its unread count set to 0 locally
                // before its chat opens.
                if (adapter.getNodes().get(position).extra != null
                        && TelNode.isStrangerGroup(adapter.getNodes().get(position))) {
                    Intent intent = new Intent();
                    intent.setClass(this, MainStrangerActivity.class);
                    intent.putExtra(
                            "key_selected_data_result",
                            adapter.sourceNodes);
                    startActivity(intent);
                } else if (adapter.getNodes().get(position).extra != null
                        && TelNode.isSenderGroup(adapter.getNodes().get(position))) {
                    openChat(adapter.getNodes().get(position), 0);
                } else if (adapter.getNodes().get(position).extra != null
                        && adapter.getNodes().get(position).isSubscription()) {
                    Intent intent = new Intent(this, SubscriptionListActivity.class);
                    startActivity(intent);
                } else {
                    TelNode telNodetmp = adapter.getNodes().get(position);
                    if (telNodetmp != null) {
                        if (telNodetmp.unreadCount > 0) {
                            telNodetmp.unreadCount = 0;
                        }
                    }
                    openChat(telNodetmp, 0);
                }
            }

            // In message search mode, positions map one-to-one onto searchResults. After the chat
            // opens, a node that has no extra gets a new one with the flag value set here.
            if (adapter.isMessageMode()) {
                MessageItem item = adapter.searchResults.get(position);
                if (item.telNode != null) {
                    openChat(item.telNode, item.msgId);

                    if (item.telNode.extra == null) {
                        item.telNode.extra = new TelNode.TelNodeExtra();
                        item.telNode.extra.flags = 0x08;
                    }
                }
            }
            if (adapter.isHistoryMode()) {
                openChat(adapter.matchedNodes.get(position), 0);
            }
            // History rows are listed newest first, so position p reads index size-1-p: with 3
            // entries, position 0 reads index 2. A position at or past the end, which is the row
            // after the last entry, clears the history here and in AppInfo. Picking an entry fills
            // the search box and runs both searches.
            if (adapter.isNoResultMode()) {
                if (adapter.searchHistory.size() > 0) {
                    if (position < adapter.searchHistory.size()) {
                        String keyword = adapter.searchHistory
                                .get(adapter.searchHistory.size() - 1
                                        - position);
                        searchView.setText(keyword);
                        adapter.keyword = keyword;
                        adapter.highlightKeyword = keyword;
                        adapter.searchDeleteImage.setVisibility(View.VISIBLE);
                        searchView.switchToFilteredMode();
                        searchView.setSelection(keyword.length());
                        adapter.filterContacts();
                        adapter.loadSearchResults();
                    } else {
                        adapter.searchHistory.clear();
                        adapter.historyBackup.clear();
                        syInfo.setSearchHistory(null);
                    }
                    adapter.notifyDataSetChanged();
                }

            } else if (adapter.isFilteredMode()) {
                adapter.saveSearchHistory();
                if (adapter.matchedNodes.size() > 3) {
                    if (position > 0 && position < 4) {
                        openChat(adapter.matchedNodes.get(position - 1), 0);
                    } else if (position > 5) {
                        MessageItem item = adapter.searchResults.get(position - 6);
                        if (adapter.searchResults.size() > 3 && position == 9) {
                            adapter.switchToMessageMode();
                            adapter.loadSearchResults();
                            updateLayoutForMode();
                            adapter.notifyDataSetChanged();
                        } else if (item.telNode != null) {
                            openChat(item.telNode, item.msgId);

                            if (item.telNode.extra == null) {
                                item.telNode.extra = new TelNode.TelNodeExtra();
                                item.telNode.extra.flags = 0x08;
                            }
                        }
                    } else if (position == 4) {
                        adapter.switchToHistoryMode();
                        adapter.filterContacts();
                        updateLayoutForMode();
                        adapter.notifyDataSetChanged();

                    }
                } else if (adapter.matchedNodes.size() > 0) {
                    if (position > 0 && position <= adapter.matchedNodes.size()) {
                        openChat(adapter.matchedNodes.get(position - 1), 0);
                    } else if (position >= adapter.matchedNodes.size() + 2) {
                        MessageItem item = adapter.searchResults
                                .get(position - adapter.matchedNodes.size() - 2);
                        if (adapter.searchResults.size() > 3
                                && position == adapter.matchedNodes.size() + 2 + 3) {
                            adapter.switchToMessageMode();
                            updateLayoutForMode();
                            adapter.notifyDataSetChanged();
                        } else if (item.telNode != null) {
                            openChat(item.telNode, item.msgId);

                            if (item.telNode.extra == null) {
                                item.telNode.extra = new TelNode.TelNodeExtra();
                                item.telNode.extra.flags = 0x08;
                            }
                        }
                    }
                } else if (position <= adapter.searchResults.size() && position >= 1) {
                    MessageItem item = adapter.searchResults.get(position - 1);
                    if (adapter.searchResults.size() > 0) {
                        if (position == 4) {
                            adapter.switchToMessageMode();
                            updateLayoutForMode();
                            adapter.notifyDataSetChanged();
                        } else if (position > 0 && item.telNode != null) {
                            openChat(item.telNode, item.msgId);
                            if (item.telNode.extra == null) {
                                item.telNode.extra = new TelNode.TelNodeExtra();
                                item.telNode.extra.flags = 0x08;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a selection-mode tap to the toggle that matches the row type. Positions outside the
     * adapter's rows are ignored.
     */
    private void toggleAt(int position) {
        int size = adapter.getNodes().size();
        if (position >= 0 && position < size) {
            TelNode node = adapter.getNodes().get(position);
            if (TelNode.isStrangerGroup(node)) {
                toggleThreadAt(position);
            } else if (TelNode.isSenderGroup(node)) {
                toggleSenderGroupAt(position);
            } else {
                toggleSingleAt(position);
            }
        }
    }

    /**
     * In message and filtered search modes the chat screen also gets the keyword and message id,
     * so it can highlight the matching message. Other modes open the chat plainly.
     */
    private void openChat(TelNode node, int msgId) {
        Bundle bundle = new Bundle();
        if (adapter.isMessageMode() || adapter.isFilteredMode()) {
            bundle.putString("HighlightText", adapter.highlightKeyword);
            bundle.putInt("HighlightMsgId", msgId);
        }

        ChatListActivity.gotoChatListActivity(this, node, bundle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger2.info("MainActivity", "onKeyDown keyCode = " + keyCode + " event = " + event);
        // Back is handled in order: the more-results pages go back to the keyword, selection mode
        // is cleared, and search is exited. Each step consumes the key. Only when none applies
        // does super finish the activity. A missing adapter is rebuilt first so these checks
        // cannot hit null.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Logger2.info("MainActivity", "onKeyDown 1 keyCode = " + keyCode + " event = " + event);
            if (adapter == null) {
                adapter = new MainListAdapter(this, this);
                listView.setAdapter(adapter);
            }
            if (adapter.isHistoryMode() || adapter.isMessageMode()) {
                searchView.setText(adapter.highlightKeyword);
                updateLayoutForMode();
                adapter.notifyDataSetChanged();
                return true;
            }
            if (adapter.selectionMode) {
                clearSelection();
                return true;
            }
            if (adapter.isFilteredMode() || adapter.isNoResultMode()) {
                exitSearchMode();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                moreMenuPopup.dismiss();
                return true;
            }
            if (adapter != null && adapter.isContactMode() && !adapter.searchActive) {
                settingsPrefs.setMenuVisible(false);
                showMoreMenu();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Long-pressing the subscription row returns false, leaving the press unconsumed. Any other
     * row in contact mode starts selection mode. Outside contact mode the press is consumed
     * without effect.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        TelNode telNode = adapter.getNodes().get(position);
        if (telNode.isSubscription()) {
            return false;
        }
        if (adapter.isContactMode()) {
            enterMultiSelectAt(position);
        }
        return true;
    }
}
