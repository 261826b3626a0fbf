/*
 * Lets the user pick message recipients from a contact list or by typing in a search box that
 * shows chosen contacts as bracketed tokens, and returns the picks to the caller. The list of
 * picks lives in selectedNodes and goes back under "key_selected_data_result" on every finish.
 * Setup runs in this order: onCreate, then initViews, which reads preset numbers, builds the
 * adapter and calls initData. onResume then either reruns the search or rebuilds the list. The
 * TextWatcher callbacks record before and after snapshots that afterTextChanged uses to place the
 * cursor, drop deleted tokens and refilter, and suppressWatcher mutes it during edits made by
 * code. In blacklist or whitelist mode, confirming saves each pick through a phone filter service,
 * then broadcasts and finishes.
 */
package com.dramelix.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.dialog.LoadingDialog;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.ui.widget.AuthorizationPathDesView;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialog;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.SlgConfirmButton;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterManager;
import com.dramelix.SmsHelper;
import com.dramelix.bean.TelNode;
import com.dramelix.os.TextMovement;
import com.dramelix.report.KpiManager;
import com.dramelix.search.CreateMsgEditText;
import com.dramelix.search.SearchHelper;
import com.dramelix.service.MsgService;
import com.dramelix.telephony.BroadcastRegistry;
import com.dramelix.telephony.ReceiverCallback;
import com.dramelix.util.Logger2;
import com.dramelix.widget.KeyboardLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 通讯录选择界面
 */
public class CreateActivity extends Activity implements TextWatcher, OnTouchListener, OnItemClickListener, OnCheckedChangeListener {

    /**
     * Log tag shared by the Logger2 and Log calls in this activity.
     */
    private static final String TAG = "CreateActivity";
    /**
     * 被选中联系人的列表
     */
    public ArrayList<TelNode> selectedNodes = new ArrayList<TelNode>();
    /**
     * Snapshot of selectedNodes that initData takes after restoreSelection has added the preset
     * contacts.
     */
    public ArrayList<TelNode> selectedCopy = new ArrayList<TelNode>();
    private View searchBar;
    /**
     * Edit box that holds both the selected contacts, as bracketed tokens, and the typed keyword;
     * initViews hands it the live selectedNodes list through setActivityContent.
     */
    public CreateMsgEditText searchEdit;
    public Resources resources;
    /**
     * “取消”按钮
     */
    private View cancelView;
    private View backButton;
    private RelativeLayout contactListLayout;
    private RelativeLayout nullListLayout;
    private View nullListFill;
    private AuthorizationPathDesView authPathView;
    /**
     * 已过滤的“联系人”列表
     */
    private ListView contactList;
    /**
     * Holds displayList, the position-to-checked map checkedStates, presetNumbers, callLogNumbers
     * and the fromSpmaFilter flag that this activity reads and writes directly.
     */
    public CreateActivityAdapter adapter;
    public SlgConfirmButton confirmButton;
    public View confirmFillSpace;
    /**
     * Replaced in initViews by the string-list extra "com.dramelix.ui.CreatMsgActivity", so it is
     * null when the caller passes no numbers; every use checks for null first.
     */
    public ArrayList<String> initialNumbers = new ArrayList<String>();
    public ArrayList<String> initialCopy = new ArrayList<String>();
    /**
     * Text, cursor and keyword as they were just before the latest edit; filled by
     * beforeTextChanged.
     */
    private SearchState beforeState = null;
    /**
     * Text, cursor and keyword just after the latest edit; filled by onTextChanged and again by
     * afterTextChanged.
     */
    private SearchState afterState = null;
    private BroadcastReceiver receiver;
    HashMap<String, TelNode> nodeMap = new HashMap<String, TelNode>();
    /**
     * Display-list node from the most recent onItemClick; its address may be filled in from its
     * number there.
     */
    public TelNode currentNode = null;
    /**
     * Overwritten in initViews by the "sms_body" extra, so it becomes null if the caller passes
     * none.
     */
    public String smsBody = "";
    /**
     * Built when the activity is constructed and receives the keyboard resize messages posted from
     * the KeyboardLayout listener.
     */
    private UiHandler uiHandler = new UiHandler();
    private ImageView clearButton;
    private TextView toastText;
    /**
     * True between onResume and onPause.
     */
    private boolean resumed = false;
    /**
     * First visible list row saved in onPause and restored by refreshOnResume when no keyword is
     * active.
     */
    private int scrollPosition = 0;
    private LoadingEmptyTipView tipView;
    /**
     * Replaced as a whole in initData and again when a broadcast-triggered reload returns a
     * non-null list.
     */
    private List<TelNode> contacts = new CopyOnWriteArrayList<TelNode>();
    /**
     * MsgService looked up from the ServiceLocator in initData and used again by the
     * broadcast-triggered reload.
     */
    private MsgService repository;

    // 判断是否是添加白名单
    private boolean whiteMode = false;

    /**
     * 获取联系人列表
     *
     * @return 联系人列表
     */
    public List<TelNode> getContacts() {
        // Returns the current list reference itself, not a copy, so callers see later in-place
        // changes but not a later replacement.
        return contacts;
    }

    /**
     * 初始化函数
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreate in");
        super.onCreate(savedInstanceState);
        // Only a true value of this extra turns on whitelist mode; otherwise saving goes to the
        // blacklist service.
        boolean boo= getIntent().getBooleanExtra("com.dramelix.ui.createActivity.addwhite", false);
        if(boo){
            this.whiteMode=true;
        }


        // Sets the content view, resolves the preset contacts and loads data, so everything exists
        // before onResume refreshes the list.
        initViews();
        Logger2.info(TAG, "onCreate out");
    }

    /**
     * Every exit path ends here and returns RESULT_OK with the current selection; the back paths
     * clear selectedNodes first, so the caller then gets an empty list.
     */
    @Override
    public void finish(){
        // Hides the soft keyboard while searchEdit still has a window token.
        hideKeyboard();
        Intent data = new Intent();
        data.putExtra("key_selected_data_result", selectedNodes);
        setResult(Activity.RESULT_OK, data);
        super.finish();
        
    }


    /**
     * Skips the call if the input method service or the edit box is absent, for instance when
     * finish runs before initViews.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null && searchEdit != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0); //强制隐藏键盘
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters the receiver set up in initData; any exception is printed and ignored so
        // super.onDestroy still runs.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 初始化数据函数
     * <p/>
     * 初始化联系人数据，并注册短信数据就绪的广播
     */
    private void initData() {
        // Must run after the adapter and searchEdit exist, because restoreSelection reads
        // adapter.displayList and calls searchEdit.addNode.
        initialCopy.clear();
        restoreSelection();

        // Taken after restoreSelection so the snapshot includes the contacts it added.
        selectedCopy.clear();
        selectedCopy.addAll(selectedNodes);
        // Cleared and refilled from initialNumbers, so any numbers initViews put here beforehand
        // are not duplicated.
        initialCopy.clear();
        if (initialNumbers != null) {
            initialCopy.addAll(initialNumbers);
        }
        // A null node list from the repository becomes an empty list, so later code never sees a
        // null contacts field.
        repository = ServiceLocator.getInstance().get(MsgService.class);
        List<TelNode> rawNodes = repository.getTelNodes();
        if (rawNodes == null) {
            this.contacts = new CopyOnWriteArrayList<TelNode>();
        } else {
            this.contacts = new CopyOnWriteArrayList<TelNode>(rawNodes);
        }
        // Each "event_sms_data_ready" broadcast reloads the nodes through the TaskExecutor and
        // hands the result to applyContacts.
        receiver = BroadcastRegistry.register(this, "event_sms_data_ready",
                new ReceiverCallback() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Checks the action again even though the receiver was registered for it,
                        // so other actions are ignored.
                        if ("event_sms_data_ready".equals(intent.getAction())) {
                            ServiceLocator.getInstance()
                                    .get(TaskExecutor.class)
                                    .execute(new BackgroundTask<List<TelNode>>() {

                                        @Override
                                        protected List<TelNode> doWork() throws Exception {
                                            return loadContacts();
                                        }

                                        @Override
                                        protected void onCompletion(List<TelNode> result,
                                                                    Throwable e,
                                                                    boolean success) {
                                            applyContacts(result, e, success);
                                        }

                                        // Adds node extras through SmsHelper only when the
                                        // repository returns a list; a null result passes through
                                        // unchanged.
                                        protected List<TelNode> loadContacts() throws Exception {
                                            List<TelNode> nodes = repository.getTelNodes();
                                            if (nodes != null) {
                                                SmsHelper.ensureNodeExtras(nodes);
                                            }
                                            return nodes;
                                        }

                                        protected void applyContacts(List<TelNode> result,
                                                                     Throwable e,
                                                                     boolean success) {
                                            // A null result keeps the current contacts; the error
                                            // and success arguments are not consulted.
                                            if (result != null) {
                                                CreateActivity.this.contacts = result;
                                                CreateActivity.this.adapter
                                                        .notifyDataSetChanged();
                                            }
                                        }

                                    });
                        }
                    }

                    // Error deliveries are ignored.
                    @Override
                    public void onResultError(Context context, Intent intent) {
                    }

                });



    }

    /**
     * 恢复现场函数
     * <p/>
     * 恢复选择了的联系人现场
     */
    public void restoreSelection() {
        // Each preset number is matched against display rows by address, and the first match ends
        // the inner loop whether or not that contact was already selected.
        if (initialNumbers != null) {
            for (String number : initialNumbers) {
                for (int i = 0; i < adapter.displayList.size(); i++) {
                    if (number.equals(adapter.displayList.get(i).address)) {
                        // Adds the contact and checks its row only if it is not already selected
                        // by name and address, so presets never create duplicate picks;
                        // refreshFiltered(false) re-syncs the list without searching again.
                        if (!containsNode(selectedNodes, adapter.displayList.get(i))) {
                            searchEdit.addNode(adapter.displayList.get(i));
                            adapter.checkedStates.put(i, true);
                            refreshFiltered(false);
                        }
                        break;
                    }
                }
            }
            adapter.presetNumbers.clear();
            addNumbers(adapter.presetNumbers);
            adapter.presetNumbers.clear();
        }
    }

    /**
     * Adds one token per number: the local contact found by SmsHelper.findNodeByNumber when one
     * exists, or else a node built from the bare number; a null list adds nothing.
     */
    private void addNumbers(ArrayList<String> numbers) {
        if (numbers != null) {
            for (String number : numbers) {
                TelNode perphoneNode = SmsHelper.findNodeByNumber(number);
                if (perphoneNode != null)// 本地存在则使用本地相关信息，
                {
                    searchEdit.addNode(perphoneNode);
                } else // 本地不存在，则仅使用电话号码显示
                {
                    TelNode node = TelNode.fromAddress(number);
                    searchEdit.addNode(node);
                }
            }
        }
    }

    /**
     * 统计预置号码中出现在通话记录里且尚未选中的数量
     *
     * @return int 数量
     */
    private int countUnseen() {
        // Re-reads the call log numbers first so the count reflects the current log.
        adapter.readAllCallLogNumbers();

        // Copying into a HashSet collapses duplicate log entries and lets selected numbers be
        // removed without changing the adapter's list.
        Set<String> callLogs = new HashSet<String>();
        callLogs.addAll(adapter.callLogNumbers);

        for (int i = 0; i < selectedNodes.size(); i++) {
            callLogs.remove(selectedNodes.get(i).address);
        }

        // Counts presets still in the set, once per occurrence; with log {A, B, C}, A selected and
        // presets [A, B, B], the set becomes {B, C} and the count is 2.
        int count = 0;
        if (initialNumbers != null) {
            for (String number : adapter.presetNumbers) {
                if (callLogs.contains(number)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 更新发送按钮数字函数
     */
    private void updateSendCount() {
        // For example, 3 selected contacts plus 2 unseen presets puts 5 on the confirm button.
        int count = selectedNodes.size() + countUnseen();
        confirmButton.setNumber(count);
    }

    /**
     * 初始化UI函数
     */
    public void initViews() {
        // Must come first, because every findViewById below looks in this layout.
        setContentView(R.layout.conact_select);
        searchBar = findViewById(R.id.main_searchMsg_relayout1);
        searchEdit = (CreateMsgEditText) findViewById(R.id.conact_select_search_edittext);
        resources = this.getBaseContext().getResources();
        clearButton = (ImageView) findViewById(R.id.conact_select_del_image);
        cancelView = findViewById(R.id.conact_select_cancel_tv);
        tipView = (LoadingEmptyTipView) findViewById(R.id.Load_tip_view);

        // Presets come only from this extra; the empty list created at field setup is discarded
        // here.
        initialNumbers = getIntent().getStringArrayListExtra("com.dramelix.ui.CreatMsgActivity");

        if (initialNumbers != null) {
            for (String number : initialNumbers) {
                // A preset is resolved by address first, then by number; if neither finds a
                // contact, a node built from the bare number is used, so each preset adds one
                // entry.
                TelNode node = SmsHelper.findNodeByAddress(number);
                if (node == null) {
                    node = SmsHelper.findNodeByNumber(number);
                }
                // A contact with no thread carries its number only in number; the selection keys on address.
                if (node != null && node.address == null) {
                    node.address = node.number;
                }
                if (node == null) {
                    node = TelNode.fromAddress(number);
                }

                if (node != null) {
                    selectedNodes.add(node);
                }
            }
        }

        // Adds the raw preset numbers; initData clears and rebuilds this list a few lines later.
        if (initialNumbers != null) {
            initialCopy.addAll(initialNumbers);
        }

        backButton = findViewById(R.id.conact_select_back_btn);

        contactListLayout = (RelativeLayout) findViewById(R.id.conact_select_contact_list_layout);
        nullListLayout = (RelativeLayout) findViewById(R.id.conact_select_null_list_hint_layout);
        nullListFill = findViewById(R.id.conact_select_null_list_hint_fill);

        authPathView = (AuthorizationPathDesView) findViewById(R.id.auth_path_view);
        contactList = (ListView) findViewById(R.id.conact_select_contact_list);
        // The adapter gets the preset numbers, and the call log is read at once so the first
        // countUnseen call has data.
        adapter = new CreateActivityAdapter(this, 2, this, initialNumbers);
        adapter.readAllCallLogNumbers();

        // Any non-null value of this extra marks a launch from the spam filter list, which changes
        // the title and makes back and confirm reopen SpamFilterListActivity.
        if(getIntent().getStringExtra("com.dramelix.ui.spmaFilterListActivity.add") != null){
            adapter.fromSpmaFilter = true;
        }
        titleView = (TextView) findViewById(R.id.conact_select_title_textview);
        confirmButton = (SlgConfirmButton) findViewById(R.id.conact_select_sure);
        confirmFillSpace = findViewById(R.id.conact_select_sure_fillspace);
        // Hands the edit box the live selection list so tokens and selectedNodes refer to the same
        // collection.
        searchEdit.setActivityContent(selectedNodes);

        confirmButton.init();
        confirmButton.setBackgroundResource(R.drawable.toolbar_background);
        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saving to a filter list happens only when the "addblack" extra is true;
                // whitelist mode changes which dialog text and service are used but still needs
                // this extra.
                if (getIntent().getBooleanExtra("com.dramelix.ui.createActivity.addblack", false) == true) {
                    ConfirmDialog dialog = new ConfirmDialog(confirmButton);
                    dialog.show(whiteMode?getResources().getString(R.string.add_whitelist_content):getResources().getString(R.string.add_blacklist_content)
                            , null, null, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(View which) {
                            // Saves the picks only after the user confirms; cancelling the dialog
                            // does nothing.
                            confirmBatchAdd(selectedNodes);
                        }

                        @Override
                        public void onCancel(View which) {
                        }
                    });
                } else {
                    KpiManager.getInstance().removeKpiAsync("ABT");
                    // Clears the spam-filter flag before opening the filter list, then finishes,
                    // which still returns the selection as the result.
                    if(adapter.fromSpmaFilter ){
                        adapter.fromSpmaFilter = false;
                        Intent intent =new Intent(CreateActivity.this,SpamFilterListActivity.class);
                        startActivity(intent);
                        CreateActivity.this.finish();
                    }else{
                         CreateActivity.this.finish();
                    }
                }
            }
        });
        // Starts at zero; refreshList later sets the real count through updateSendCount.
        confirmButton.setNumber(0);
        confirmButton.setTitleSize(18.0f);


        // Runs before the TextWatcher is attached at the addTextChangedListener call, so the
        // tokens restoreSelection adds here do not trigger afterTextChanged.
        initData();
        searchEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the search box also reveals the cancel view.
                KpiManager.getInstance().removeKpiAsync("b71");
                cancelView.setVisibility(View.VISIBLE);
            }
        });

        // The activity is its own TextWatcher; see beforeTextChanged, onTextChanged and
        // afterTextChanged.
        searchEdit.addTextChangedListener(this);
        searchEdit.setMovementMethod(TextMovement.getInstance());

        // Does the same as the back key in onKeyDown: from the spam filter list it reopens that
        // list and keeps the selection, otherwise it clears the selection so finish returns an
        // empty list.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.fromSpmaFilter) {
                    adapter.fromSpmaFilter = false;
                    Intent intent = new Intent(CreateActivity.this, SpamFilterListActivity.class);
                    startActivity(intent);
                    CreateActivity.this.finish();
                } else {
                    selectedNodes.clear();
                    CreateActivity.this.finish();
                }
                // Called after finish so the slide animation applies to this exit.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        KeyboardLayout keyboardLayout = (KeyboardLayout) this.findViewById(R.id.create_keyboardLayout);
        keyboardLayout.setOnResizeListener(new KeyboardLayout.OnResizeListener() {
            @Override
            public void onLayoutResized(int w, int h, int oldw, int oldh) {
                // 高度变小为2（键盘弹出），否则为1
                int change = h < oldh ? 2 : 1;
                // what 1 is the only case UiHandler acts on; for example a height drop from 1800
                // to 1000 sends arg1 2 and hides the index bar and confirm button.
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = change;
                uiHandler.sendMessage(msg);
            }
        });

        // Created after initData, so these snapshots exist before any text change reaches the
        // watcher.
        beforeState = new SearchState();
        afterState = new SearchState();

        smsBody = getIntent().getStringExtra("sms_body");
        this.clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text goes through afterTextChanged like any other edit; the clear
                // button is also hidden here directly.
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
        this.cancelView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Besides clearing the text, drops focus, which hides cancelView through the focus
                // listener, and hides the keyboard.
                searchEdit.setText("");
                searchEdit.clearFocus();
                cancelView.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                hideKeyboard();
            }
        });
        this.searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean flag) {
                // The cancel view is shown only while the search box has focus.
                cancelView.setVisibility(!flag ? View.GONE : View.VISIBLE);
            }
        });

    }

    /**
     * 显示联系人列表函数
     */
    private void showContactList() {
        // quickSearchBar is looked up in setupAlphaIndex, so this needs refreshList to have run at
        // least once.
        nullListLayout.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        quickSearchBar.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * 显示空白提示函数
     * <p/>
     * 显示联系人列表为空时的空提示界面
     */
    private void showEmptyHint() {
        // Used when the whole list is empty, not just the search result: search bar, index bar and
        // confirm button are hidden and the permission path hint is shown.
        tipView.setDetail("暂无联系人 \r\n或者您未给示例助手赋予权限");
        nullListLayout.setVisibility(View.VISIBLE);
        authPathView.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        quickSearchBar.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
    }

    /**
     * 显示无结果函数
     * <p/>
     * 列表无结果时，显示界面
     */
    private void showNoResult() {
        // Keeps the search bar so the user can change the keyword, and hides the permission hint
        // that applies only to an empty contact list.
        tipView.setDetail("无搜索结果");
        nullListLayout.setVisibility(View.VISIBLE);
        authPathView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 0x036C with RESULT_OK; any other result is ignored.
        if (requestCode == 0x036C && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList list = data.getParcelableArrayListExtra("key_selected_data_result");
                if (list != null) {
                    // Entries that are not TelNode objects are dropped.
                    ArrayList<TelNode> temp = new ArrayList<TelNode>();
                    for (Object object : list) {
                        if(object instanceof TelNode){
                            TelNode node = (TelNode)object;
                            temp.add(node);
                        }
                    }
                    // Replacement depends on the raw list size, so a non-empty list whose entries
                    // are all dropped leaves an empty selection; an empty list keeps the current
                    // selection.
                    if (list.size() > 0) {
                        // 替换原来数据
                        this.selectedNodes = temp;
                    }
                    // Any non-null list ends this activity, which passes the selection on to its
                    // own caller through finish.
                    finish();
                    Logger2.debug(TAG, "onActivityResult list not null");
                }
            }

        }

    }

    // 是否取消
    private boolean cancelled;

    // 批量添加黑/白名单确认
    public void confirmBatchAdd(final ArrayList<TelNode> nodes) {
        // Reset on each batch so a cancel from an earlier batch does not stop this one.
        cancelled = false;

        final String message = whiteMode?"正在添加白名单......":"正在添加黑名单......";
        // The dialog runs saveAll and registers the cancel listener that sets cancelled.
        final LoadingDialog success = new LoadingDialog(this, message);
        success.show(new Runnable() {
            public void run() {
                saveAll(nodes);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                cancelled = true;
            }
        });
    }

    /**
     * 保存全部函数
     * <p/>
     * 添加所有被选中对象到黑名单或白名单
     *
     * @param nodes 被选中的联系人
     */
    private void saveAll(ArrayList<TelNode> nodes) {
        // Stops before the next contact once cancelled is set; contacts already saved stay saved.
        for (TelNode node : nodes) {
            if (cancelled)
                break;

            saveContact(node);
        }
        // The update broadcast and finish happen even after a cancel, so listeners refresh for a
        // partial batch too.
        Intent intent = new Intent();
        intent.setAction("BLACKLIST_DETAIL_UPDATE_ACTION");
        sendBroadcast(intent);
        finish();
    }

    /**
     * 保存联系人函数
     * <p/>
     * 保存所选的联系人到黑名单或白名单
     *
     * @param node 联系人
     */
    private void saveContact(TelNode node) {
        // Names longer than 10 characters are cut to 10, so "Alexandrina Smith" becomes
        // "Alexandrin"; a null name becomes an empty string.
        String tnodeName = node.name;
        tnodeName = tnodeName == null
                ? ""
                : (tnodeName.length() > 10 ? tnodeName.substring(0, 10) : tnodeName);
        String tnodePhoneNumber = node.address;

        // Contacts with no address are skipped without saving anything.
        if (tnodePhoneNumber != null) {
            PhoneFilterApi phoneApi = null;
            // Whitelist mode saves through PhoneFilterManager cast to PhoneFilterApi; otherwise
            // the PhoneFilterApi service is used.
            if(whiteMode){
                phoneApi = (PhoneFilterApi) ServiceLocator.getInstance().get(PhoneFilterManager.class);
            }else{
                phoneApi = ServiceLocator.getInstance().get(PhoneFilterApi.class);
            }

            phoneApi.save(new BlacklistEntry(tnodePhoneNumber, tnodeName, tnodeName, 3,
                    System.currentTimeMillis(), "contact"));
        }
    }

    /**
     * 刷新数据函数
     * <p/>
     * 刷新数据重新加载列表或显示空提示界面
     */
    public void refreshList() {
        //添加黑白名单列表修改标题
        if (adapter.fromSpmaFilter) {
            // The title changes only for launches from the spam filter list.
            if(whiteMode){
                titleView.setText("添加白名单");
            }else{
                titleView.setText("添加黑名单");
            }
        }

        // bindList rebuilds the adapter list, then checks are synced, the index bar is wired,
        // presets are restored, the list is redrawn and the count updated; setupAlphaIndex must
        // precede the show calls below because they use quickSearchBar.
        bindList();
        syncCheckedState();
        setupAlphaIndex();
        restoreSelection();
        adapter.notifyDataSetChanged();
        updateSendCount();

        // An empty adapter shows the empty-contacts hint; otherwise the list and its controls are
        // shown.
        if (adapter.getCount() == 0) {
            showEmptyHint();
        } else {
            showContactList();
        }
    }

    /**
     * 同步选择状态函数 根据selectedNodes同步CheckBoxes状态
     */
    public void syncCheckedState() {
        if (adapter != null && adapter.checkedStates != null) {

            //将所有checkbox转换为未选中状态
            if (adapter.checkedStates.size() > 0) {
                // Clears keys 0 to size-1, so every row the map covers starts unchecked before the
                // selection is applied.
                for (int k = 0, len = adapter.checkedStates.size(); k < len; k++) { // k为index也是checkbox的id
                    adapter.checkedStates.put(k, false);
                }
            }

            //然后将selectedNodes中人名和号码相同的checkbox设置为选中状态
            if (selectedNodes != null && selectedNodes.size() > 0) {
                if (adapter.displayList != null && adapter.displayList.size() > 0) {

                    int limit = selectedNodes.size();
                    int limitid = adapter.displayList.size();

                    // Every display row whose non-null name and address equal a selected node's is
                    // checked, so a contact listed in several sections is checked in each; a
                    // selected node with a null name matches no row.
                    for (int j = 0, len = limit; j < len; j++) {

                        TelNode tnode = selectedNodes.get(j);
                        if (tnode.address != null) {
                            for (int k = 0, jlen = limitid; k < jlen; k++) {
                                if (adapter.displayList.get(k).address != null && adapter.displayList.get(k).name != null)
                                {
                                    if (adapter.displayList.get(k).name.equals(tnode.name) && adapter.displayList.get(k).address.equals(tnode.address)) {
                                        adapter.checkedStates.put(k, true);
                                    }
                                }

                            }
                        }

                    }


                }
            }


        }
    }


    @Override
    public void onResume() {
        Logger2.info(TAG, "onResume in");
        super.onResume();
        // The flag is set before refreshing so code run by refreshOnResume sees the activity as
        // resumed.
        resumed = true;
        refreshOnResume();
        Logger2.info(TAG, "onResume out");
    }

    /**
     * onResume刷新函数
     */
    private void refreshOnResume() {
        // Rebuilds the views if searchEdit has not been set up.
        if (this.searchEdit == null) {
            initViews();
        }
        String keyword = searchEdit.getKeyWord();
        // Leading newlines are stripped before testing for a keyword, so "\n\nab" becomes "ab" and
        // "\n" alone counts as empty.
        while (keyword.length() >= 1 && keyword.charAt(0) == '\n') {
            keyword = keyword.substring(1);

        }
        if (keyword.length() > 0) {
            // 有关键字时按关键字重新搜索
            searchByKeyword();
        } else {
            refreshList();
            adapter.notifyDataSetChanged();
            // The saved position is restored only when it lies between 0 and the current row
            // count.
            if (scrollPosition >= 0 && scrollPosition <= contactList.getCount()) {
                contactList.setSelection(scrollPosition);
            }
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        resumed = false;
        if (contactList != null) {
            // Saves the first visible row so refreshOnResume can scroll back to it.
            scrollPosition = contactList.getFirstVisiblePosition();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Logs the change and otherwise relies on the default handling.
        Logger2.error("FHT", "onConfigurationChanged:");
    }

    private void setupAlphaIndex() {
        // Views are looked up and the touch listener set again on every refreshList call.
        quickSearchBar = (ImageView) findViewById(R.id.conact_select_quick_search_bar);
        toastContainer = (LinearLayout) findViewById(R.id.conact_select_toast_container);
        toastText = (TextView) findViewById(R.id.conact_select_toast_text);
        // The container stays visible while the letter text stays invisible until a touch picks a
        // cell.
        toastContainer.setVisibility(LinearLayout.VISIBLE);
        toastText.setVisibility(TextView.INVISIBLE);
        quickSearchBar.setClickable(true);
        quickSearchBar
                .setOnTouchListener(new OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent motionevent) {
                        // 字母索引条分为29格：1为#，2到27为A到Z
                        int nIndex;
                        float currentY;
                        float offsetHeight;
                        Logger2.info(
                                TAG,
                                "setupAlphaView reduce time 1 event.getAction() = "
                                        + motionevent.getAction());
                        // The list follows the finger while it is pressed or dragged.
                        if (motionevent.getAction() == MotionEvent.ACTION_DOWN
                                || motionevent.getAction() == MotionEvent.ACTION_MOVE) {
                            TranslateAnimation translateanimation = new TranslateAnimation(
                                    0.0F, 0.0F, motionevent.getY(),
                                    motionevent.getY());
                            translateanimation.setFillAfter(false);
                            translateanimation.setDuration(1L);
                            translateanimation.setFillBefore(false);
                            // The bar is split into 29 equal cells, and half a cell is added so
                            // the division rounds to the nearest cell; with top 0, height 580 and
                            // y 45, cell height is 20 and (45 + 10) / 20 gives cell 2.
                            nIndex = quickSearchBar.getTop();
                            offsetHeight = (quickSearchBar
                                    .getBottom() - nIndex) / 29F;
                            currentY = motionevent.getY();

                            nIndex = (int) ((currentY
                                    - nIndex + offsetHeight / 2F) / offsetHeight);
                            toastContainer
                                    .setVisibility(LinearLayout.VISIBLE);
                            int alphaIndex1;
                            int alphaIndex2;
                            if (adapter.oftenPersons != null && adapter.oftenPersons.size() > 0) {
                                adapter.oftenPersons.size();
                            }
                            // Cells 2 to 27 become letters A to Z; cell 2 in the example above
                            // gives index 0 and shows "A".
                            if (2 <= nIndex && nIndex <= 27) {
                                nIndex -= 2;
                                alphaIndex1 = adapter.getLetterPosition(nIndex);
                                char chIndex = (char) (nIndex + 65);
                                String strText = String.valueOf(chIndex);
                                alphaIndex2 = adapter.getLetterPosition(26);
                                // Jumps only when the letter's list position is after the position
                                // returned for index 26.
                                if (alphaIndex1 > alphaIndex2) {
                                    contactList.setSelection(alphaIndex1);
                                }
                                Logger2.info(
                                        TAG,
                                        "setupAlphaView reduce time 2 nIndex = " + nIndex + " strText = " + strText + " alphaIndex1 = " + alphaIndex1);
                                toastText.setText(strText);
                                toastText.setVisibility(TextView.VISIBLE);
                            } else if (nIndex == 1) {
                                alphaIndex1 = adapter.getLetterPosition(26);
                                alphaIndex2 = alphaIndex1;
                                contactList.setSelection(alphaIndex2);

                                toastText.setText("#");
                                toastText.setVisibility(TextView.VISIBLE);
                            }
                        }
                        // Cancel and up both hide the letter toast once the finger leaves the bar.
                        if (motionevent.getAction() == MotionEvent.ACTION_CANCEL
                                || motionevent.getAction() == MotionEvent.ACTION_UP) {
                            toastContainer
                                    .setVisibility(LinearLayout.GONE);
                        }
                        // Returns false so the clickable bar's own touch handling still runs.
                        return false;
                    }
                });
    }

    /**
     * Checkbox changes are not handled here; selection follows row clicks.
     */
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
    }

    /**
     * ListView点击的自定义事件
     * <p/>
     * 联系人列表item点击事件
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        currentNode = adapter.getDisplayList().get(position);
        // A contact with no thread carries its number only in number; the selection keys on address.
        if (currentNode.address == null) {
            currentNode.address = currentNode.number;
        }

        // Rows with neither an address nor a number are ignored.
        if (currentNode.address != null) {
            KpiManager.getInstance().removeKpiAsync("b74");
            // Muted so the text change made by addNode does not run afterTextChanged's token
            // removal and refilter.
            suppressWatcher = true;
            if (selectedNodes != null) {
                if (!containsNode(selectedNodes, currentNode)) {
                    //判断已选择人数，大于等于100后，选择第101人时，则提示“已达到发送人数上限”
                    if (selectedNodes.size() >= 100) {
                        // With 100 contacts already selected the 101st is refused; the flag is
                        // reset before the early return.
                        Toast.makeText(this, "已达到发送人数上限", Toast.LENGTH_SHORT).show();
                        suppressWatcher = false;
                        return;
                    }
                    searchEdit.addNode(currentNode);
                    // Checks the row only if the position is inside the checked-state map.
                    if (position >= 0 && position < adapter.checkedStates.size()) {
                        adapter.checkedStates.put(position, true);
                    }
                    // With a keyword present the search runs again; otherwise the list is only
                    // redrawn and re-synced.
                    if (searchEdit.getKeyWord().length() > 0) {
                        KpiManager.getInstance().removeKpiAsync("ABU");
                        refreshFiltered(true);
                    } else {
                        refreshFiltered(false);
                    }
                } else {
                    if (selectedNodes != null) {
                        // Clicking an already selected contact unselects it, and its number is
                        // also dropped from presetNumbers so countUnseen stops counting it.
                        unselectItem(view, position);
                        if (containsNumber(adapter.presetNumbers, currentNode)) {
                            adapter.presetNumbers.remove(currentNode.address);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            // Runs after both add and remove, so the keyboard closes and the button count updates
            // after every valid click.
            hideKeyboard();
            updateSendCount();
            suppressWatcher = false;
        }
    }

    /**
     * A match needs both name and address equal, so the same number under a different name counts
     * as a different contact.
     */
    public boolean containsNode(ArrayList<TelNode> source, TelNode node) {
        boolean result = false;
        for (TelNode n : source) {
            if (n.name.equals(node.name) && n.address.equals(node.address)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * A null list contains nothing.
     */
    public boolean containsNumber(ArrayList<String> source, TelNode node) {
        boolean result = false;
        if (source != null) {
            for (String n : source) {
                if (n.equals(node.address)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public void unselectItem(View view, int selectionpos) {

        // This local node is the clicked display row, not the currentNode field.
        TelNode currentNode = adapter.getDisplayList().get(selectionpos);
        TelNode currentNodeid = currentNode;
        if (currentNodeid.address != null) {
            suppressWatcher = true;
            if (selectedNodes != null) {
                // Unchecks every row with the same name and address, but only when the clicked row
                // is currently checked; the token is removed either way.
                if (adapter.checkedStates.size() > 0 && adapter.checkedStates.get(selectionpos)) {
                    for (int k = 0, len = adapter.displayList.size(); k < len; k++) { // k为搜索到的checkbox的index也是checkbox的id
                        if (adapter.displayList.get(k).address != null && adapter.displayList.get(k).name != null) {
                            if (adapter.displayList.get(k).name.equals(currentNodeid.name)) {
                                if (adapter.displayList.get(k).address.equals(currentNodeid.address)) {
                                    adapter.checkedStates.put(k, false);
                                }
                            }
                        }
                    }
                }
                searchEdit.removeNode(currentNodeid);
            }
            updateSendCount();
            suppressWatcher = false;
        }
    }

    /**
     * 列表绑定函数
     * <p/>
     * 将adapter绑定至contactList并设置监听
     */
    private void bindList() {
        // setupList rebuilds the adapter's display list before it is attached to the ListView.
        adapter.setupList();
        contactList.setAdapter(adapter);
        contactList.setOnItemClickListener(this);// 自定义点击事件 onItemClick
        contactList.setOnScrollListener(new OnScrollListener() {
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            // Any change in scroll state hides the keyboard.
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                SearchHelper.setKeyboardVisible(false, getApplicationContext(), searchEdit);
            }
        });
        contactList.setOnTouchListener(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same as the back button: return to the spam filter list, or clear
        // the selection before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(adapter.fromSpmaFilter ){
                adapter.fromSpmaFilter = false;
                Intent intent = new Intent(CreateActivity.this, SpamFilterListActivity.class);
                startActivity(intent);
                CreateActivity.this.finish();
            }else{
                selectedNodes.clear();
                CreateActivity.this.finish();
            }
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }

        // The event is still passed on to the default handling afterwards.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Text变更前事件
     */
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        // The snapshot is taken before the suppress check, so beforeState always shows the text
        // just before the latest change, including changes made by code.
        beforeState.text = searchEdit.getText().toString();
        beforeState.cursor = searchEdit.getSelectionEnd();
        beforeState.keyWord = searchEdit.getKeyWord();
        if (suppressWatcher) {
            return;
        }
    }

    /**
     * 在要改变的字符序列的start处，有before个字符刚刚被一个长度为count的新序列替换
     */
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // As in beforeTextChanged, the snapshot is taken even while suppressed.
        afterState.text = searchEdit.getText().toString();
        afterState.cursor = searchEdit.getSelectionEnd();
        afterState.keyWord = searchEdit.getKeyWord();
        if (suppressWatcher) {
            return;
        }
    }

    /**
     * Set to true around changes this activity makes to the edit box so that afterTextChanged
     * skips them; the before and on callbacks still record their snapshots.
     */
    private boolean suppressWatcher;

    /**
     * Text变更后事件
     */
    public void afterTextChanged(Editable s) {

        // Code-driven changes stop here; user edits run the cursor, token and filter steps below.
        if (suppressWatcher) {
            return;
        }
        try {
            // Re-reads the state because the edit box may have changed since onTextChanged.
            afterState.text = searchEdit.getText().toString();
            afterState.cursor = searchEdit.getSelectionEnd();
            afterState.keyWord = searchEdit.getKeyWord();
            computeCursor();

            if (afterState.text.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }

            //有联系人被删除时从selectedNodes中移除
            removeDeletedNumber();

            String keyword = searchEdit.getKeyWord();
            while (keyword.length() >= 1 && keyword.charAt(0) == '\n') {
                keyword = keyword.substring(1);
            }
            // With a keyword the edit box selects it; without one the keyword is reset and the
            // selection updated. Both changes are muted.
            if (keyword.length() > 0) {
                suppressWatcher = true;
                searchEdit.selectKeyWord(-1);
                suppressWatcher = false;
            } else {
                searchEdit.setKeyWord("");
                suppressWatcher = true;
                searchEdit.updateSelection(-1);
                suppressWatcher = false;
            }

            searchEdit.refreshSpans();
            refreshFiltered(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否删除了括号
     *
     * @return boolean 是否删除了括号
     */
    public boolean isBracketDeleted() {
        // True when the character before the old cursor was "]", the deletion was not of a
        // selection, and the text got shorter; for "[123]" with the cursor at 5, a backspace gives
        // true.
        boolean ifcheck1i = beforeState.cursor > 2
                && beforeState.text.substring(beforeState.cursor - 1, beforeState.cursor).equals("]");
        boolean ifcheck2i = !searchEdit.isSelectionDeleting();
        boolean ifcheck3i = afterState.text.length() < beforeState.text.length();

        return ifcheck1i && ifcheck2i && ifcheck3i;
    }

    /**
     * 按关键字刷新搜索结果
     */
    public void searchByKeyword() {
        // Repeats the keyword part of afterTextChanged without snapshots or token removal, for use
        // on resume.
        String keyword = searchEdit.getKeyWord();
        // 去除enter
        while (keyword.length() >= 1 && keyword.charAt(0) == '\n') {
            keyword = keyword.substring(1);
        }
        if (keyword.length() > 0) {
            suppressWatcher = true;
            searchEdit.selectKeyWord(-1);
            suppressWatcher = false;
        }
        searchEdit.refreshSpans();
        refreshFiltered(true);
    }

    /**
     * 计算光标函数
     * <p/>
     * 计算光标函数，初始化光标值
     */
    public void computeCursor() {
        // Defaults each call: cursor goes to the end and the delete-index flag is off.
        int initlen = beforeState.text.length();
        int curlen = afterState.text.length();
        searchEdit.setmIsPutCusorEndVal(true);
        searchEdit.setIsmDelSelectlistIndexOnVal(false);
        //两次文本不相同才处理
        if (!beforeState.text.equals(afterState.text)) {
            //判断过滤字段是否相同
            if (beforeState.keyWord.equals(afterState.keyWord) == true) {
                if (initlen > curlen) {
                    if (afterState.keyWord.length() > 0) {
                        searchEdit.setmIsPutCusorEndVal(false);
                        if (!this.isBracketDeleted()) {
                            searchEdit.setmCursorIndexVal(0);
                        } else {
                            searchEdit
                                    .setmDelSelectlistIndexVal(selectedNodes.size()
                                            - 1);
                        }
                        searchEdit.setIsmDelSelectlistIndexOnVal(true);
                    } else {
                        searchEdit.setmIsPutCusorEndVal(true);
                    }
                } else {
                    searchEdit.setmIsPutCusorEndVal(true);
                }
            } else {
                // When the keyword changed, a cursor after the last "]" stays where it is; with
                // "[123]ab" becoming "[123]abc", the cursor at 8 is past "]" at 4, so 8 is kept.
                // The two branches behave the same.
                if (beforeState.cursor > afterState.cursor) {
                    int curLastBr = afterState.text.lastIndexOf("]");
                    if (afterState.cursor > curLastBr) {
                        searchEdit.setmIsPutCusorEndVal(false);
                        searchEdit
                                .setmCursorIndexVal(afterState.cursor);
                    } else {
                        searchEdit.setmIsPutCusorEndVal(true);
                    }
                } else
                {
                    int curLastBr = afterState.text.lastIndexOf("]");
                    if (afterState.cursor > curLastBr) {
                        searchEdit.setmIsPutCusorEndVal(false);
                        searchEdit
                                .setmCursorIndexVal(afterState.cursor);
                    } else {
                        searchEdit.setmIsPutCusorEndVal(true);
                    }
                }
            }
        }
    }

    /**
     * 删除号码函数
     * <p/>
     * 条件满足时删除号码
     */
    public void removeDeletedNumber() {
        // Acts only when the text changed while the typed text outside brackets stayed the same,
        // that is, when only tokens differ.
        if (afterState.text.equals(beforeState.text) == false
                && stripBracketNames(beforeState.text).equals(stripBracketNames(afterState.text))) {
            // If the new text appears later in the old one, the leading token was deleted: for
            // "[123][456]" to "[456]" the match is at 5, and substring(1, 4) gives "123".
            if (-1 != beforeState.text.indexOf(afterState.text)
                    && beforeState.text.indexOf(afterState.text) != 0) {
                String number = beforeState.text.substring(1, beforeState.text
                        .indexOf(afterState.text) - 1);
                int len = selectedNodes.size();
                for (int i = 0; i < len; i++) {
                    if (selectedNodes.get(i).address.equals(number)) {
                        TelNode telNode = selectedNodes.get(i);
                        selectedNodes.remove(telNode);
                        // The delete index points to the following contact, or to the previous one
                        // when the last was removed; removing index 2 of 3 gives 1, and removing
                        // the only contact gives 0.
                        if (i < len - 1) {
                            searchEdit.setmDelSelectlistIndexVal(i);
                        } else if (i > 0) {
                            searchEdit.setmDelSelectlistIndexVal(i - 1);
                        } else {
                            searchEdit.setmDelSelectlistIndexVal(0);
                        }
                        return;
                    }
                }
                return;
            }

            // Otherwise the texts are split on "]" and the first old piece absent from the new
            // text is taken; "[123][456][789]" to "[123][789]" finds "[456]", and dropping its "["
            // gives "456".
            String[] beforeStates = beforeState.text.split("]");
            String[] afterStates = afterState.text.split("]");

            int len1 = beforeStates.length;
            int len2 = afterStates.length;
            String number;

            for (int i = 0; i < len1; i++) {
                boolean exist = false;
                for (int j = 0; j < len2; j++) {
                    if (beforeStates[i].equals(afterStates[j])) {
                        exist = true;
                        break;
                    }
                }
                if (exist == false) {
                    //去除中括号，剩余的字符即为电话号码
                    if (beforeStates[i].length() > 0) {
                        number = beforeStates[i].substring(1);
                    } else {
                        number = "";
                    }

                    int len = selectedNodes.size();
                    for (int j = 0; j < len; j++) {
                        if (selectedNodes.get(j).address.equals(number)) {
                            TelNode telNode = selectedNodes.get(j);
                            selectedNodes.remove(telNode);
                            if (j < len - 1) {
                                searchEdit.setmDelSelectlistIndexVal(j);
                            } else if (j > 0) {
                                searchEdit.setmDelSelectlistIndexVal(j - 1);
                            } else {
                                searchEdit.setmDelSelectlistIndexVal(0);
                            }
                            break;
                        }
                    }
                    // Only the first vanished token is handled per call.
                    break;
                }
            }
        }
    }

    /**
     * 剥去括号的姓名字符串
     *
     * @param str
     * @return String 返回剥去后的字符串
     */
    public String stripBracketNames(String str) {
        // Keeps the text outside the brackets: "[123]ab[456]" splits into "[123" and "ab[456"; the
        // first is skipped and the second gives "ab". Empty input returns "".
        String[] telnums = str.split("]");
        if (str.length() == 0) {
            return "";
        }
        String ret = "";
        int len = telnums.length;
        int openIndex;
        for (int i = 0; i < len; i++) {
            String s = telnums[i];
            if (s.charAt(0) != '[') {
                str += s.substring(1);
                openIndex = s.indexOf('[');
                if (openIndex == -1) {
                    ret += s.substring(0);
                } else {
                    ret += s.substring(0, openIndex);
                }
            }
        }
        return ret;
    }

    private void refreshFiltered(boolean searched) {
        try {
            // Only a true argument re-runs the search; false just redraws and re-syncs the current
            // display list.
            if (searched) {
                String keyword = searchEdit.getKeyWord();
                while (keyword.length() >= 1 && keyword.charAt(0) == '\n') {
                    keyword = keyword.substring(1);
                }
                if (keyword.length() > 0) {
                    // A non-empty keyword resets the recent call count and searches; an empty one
                    // clears the search key and rebuilds the full list.
                    adapter.recentCallLogCount = 0;
                    adapter.search(keyword);
                } else {
                    adapter.setSearchKey("");
                    adapter.setupList();
                }
            }
            adapter.notifyDataSetChanged();
            // Checks are re-synced after every refresh because row positions change with the
            // display list.
            syncCheckedState();
            // An empty result hides the list layout and shows the no-result hint.
            if (adapter.getDisplayList().size() <= 0) {
                contactListLayout.setVisibility(View.GONE);
                showNoResult();
            } else {
                contactListLayout.setVisibility(View.VISIBLE);
                showContactList();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on the contact list are forwarded to the activity's onTouchEvent, and its result
        // decides whether the list consumes them.
        return super.onTouchEvent(event);
    }


    /**
     * Set in setupAlphaIndex; shows the letter picked on the index bar.
     */
    private LinearLayout toastContainer;
    private ImageView quickSearchBar;
    /**
     * Set in initViews; refreshList changes it for spam filter launches.
     */
    private TextView titleView;

    // 根据键盘状态显示或隐藏索引条和确认按钮
    class UiHandler extends Handler {
        /**
         * arg1 1 shows the index bar, confirm button and its spacer and makes the empty-hint
         * spacer 120dp high; any other value hides them and makes it 36dp.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    RelativeLayout.LayoutParams rlParam = (RelativeLayout.LayoutParams) nullListFill
                            .getLayoutParams();
                    if (msg.arg1 == 1) {
                        // Looked up by id here rather than through the quickSearchBar field, which
                        // is set only after setupAlphaIndex has run.
                        CreateActivity.this.findViewById(R.id.conact_select_quick_search_bar).setVisibility(View.VISIBLE);
                        if (confirmButton != null) {
                            confirmButton.setVisibility(View.VISIBLE);
                        }
                        if (confirmFillSpace != null) {
                            confirmFillSpace.setVisibility(View.VISIBLE);
                        }
                        rlParam.height = DensityUtil.dpToPx(CreateActivity.this, 120F);
                    } else {
                        CreateActivity.this.findViewById(R.id.conact_select_quick_search_bar).setVisibility(View.GONE);
                        if (confirmButton != null) {
                            confirmButton.setVisibility(View.GONE);
                        }
                        if (confirmFillSpace != null) {
                            confirmFillSpace.setVisibility(View.GONE);
                        }
                        rlParam.height = DensityUtil.dpToPx(CreateActivity.this, 36F);
                    }

                    // The changed height takes effect only once the parameters are set on the view
                    // again.
                    nullListFill.setLayoutParams(rlParam);
                    nullListLayout.invalidate();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }


    // 编辑框文本、光标位置和关键字的状态
    public final class SearchState {

        /**
         * Full text of the edit box, including tokens.
         */
        public String text;
        /**
         * Selection end taken as the cursor position.
         */
        public int cursor;
        /**
         * Keyword part as returned by the edit box's getKeyWord.
         */
        public String keyWord;
    }


}
