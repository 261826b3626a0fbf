/*
 * Shows one SMS conversation and lets the user reply, copy, forward, delete, merge or batch-edit
 * its messages. It reads a TelNode from the launching intent, wraps it in a ChatThread held in
 * mChatPerson, and hands that thread to ChatListView, which loads and draws the messages. A send
 * starts in onClick, goes through sendMsg or sendMsgToSingle, which write rows through MsgDb or
 * ChatUiHelper and append them to the list, and ends in actionAfterSending, which clears the input
 * and the draft. Broadcast receivers registered in onCreate feed new or sent messages into
 * doRefresh. Leaving through back, the title bar or onSaveInstanceState first saves or deletes the
 * draft in handleActivityStop, then pushes the thread's nodes to ChatService. A background app
 * search can swap the sender bar for a menu bar built from PublicPeopleRecgonize.AppData, and a
 * weak-reference Handler runs the delayed UI steps.
 */
package com.dramelix.threadchat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Telephony.TextBasedSmsColumns;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MotionEventCompat;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.callrecord.dail.dualsim.DualSimManager;
import com.evrovan.valdatra.app.flurry.FlurryReporter2;
import com.evrovan.valdatra.app.mark.mini2.MiniMarkActivity;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.startup.TestFlags;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.ui.widget.PopMenu;
import com.evrovan.valdatra.app.ui.widget.TitleBarPopup;
import com.evrovan.valdatra.app.util.ContactSaver;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.app.util.KeyboardUtil;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.framework.mark.CallLogGroup;
import com.evrovan.valdatra.framework.mark.CallLogManager;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.dramelix.SmsHelper;
import com.dramelix.bean.MergedMsgNode;
import com.dramelix.bean.MsgNode;
import com.dramelix.bean.RecipNode;
import com.dramelix.bean.TelNode;
import com.dramelix.kernel.PubNumRecognizer;
import com.dramelix.kernel.PublicPeopleRecgonize;
import com.dramelix.report.KpiManager;
import com.dramelix.links.ChatMenuCallback;
import com.dramelix.links.LinkType;
import com.dramelix.links.MenuAction;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.service.MsgService;
import com.dramelix.telephony.BroadcastRegistry;
import com.dramelix.telephony.ReceiverCallback;
import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.sim.DualSimUtil;
import com.dramelix.ui.CreatMsgActivity;
import com.dramelix.ui.PopItemAdapter;
import com.dramelix.util.AdMarker;
import com.dramelix.util.AnimationEndListener;
import com.dramelix.util.AppUtil;
import com.dramelix.util.ClipboardHelper;
import com.dramelix.util.ImagePicker;
import com.dramelix.util.KeyboardVisibilityDetector;
import com.dramelix.util.Logger2;
import com.dramelix.util.MsgDb;
import com.dramelix.util.QuickTypeHelper;
import com.dramelix.widget.CancelConfirmDialog;
import com.dramelix.widget.ConfirmDialog;
import com.dramelix.widget.QuickTypePopup;
import com.dramelix.widget.SuggestionPopup;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ChatListActivity extends FragmentActivity implements View.OnClickListener, ChatMenuCallback, ChatListCallbacks.ResendListener,
        ChatListCallbacks.PopMenuListener, AppSearchTask.OnSearchResultListener, MagnifyListener, KeyboardVisibilityDetector.KeyboardListener,
        QuickTypeHelper.ReplyListener, QuickTypeHelper.ValidListener {
    /**
     * Instance tag passed to every Logger2 call in the activity; it is not static, so each
     * instance holds its own copy of the same string.
     */
    private final String TAG = "ChatListActivity";

    /**
     * Extra key for the TelNode that onCreate and onNewIntent read back. The static
     * gotoChatListActivity helpers put the node under it, and doXiangqingClick reuses the same key
     * for the member list it sends to ChatInfoActivity.
     */
    public static final String KEY_TEL_NODE = "KEY_TEL_NODE";

    /**
     * Boolean extra that updateView copies into mBackToSpamFilterList whenever it gets a non-null
     * bundle.
     */
    public static final String Intent_BackStack = "com.dramelix.chatlist.backstack";
    /**
     * Text to send on arrival. updateView passes it to ChatListView.setup, and onNewIntent sends
     * it at once when the new intent targets the thread already shown.
     */
    public static final String Intent_SendMsg = "com.dramelix.chatlist.send";
    /**
     * SIM slot that goes with Intent_SendMsg; an int extra read with getInt, so a missing value
     * reads as 0.
     */
    public static final String Intent_SimId = "com.dramelix.chatlist.simid";
    /**
     * When true, initChatPerson builds a fresh ChatThread rather than reusing or attaching the one
     * stored on the TelNode.
     */
    public static final String Intent_FromSubChatList = "from_sub_chat_list";
    /**
     * Message id and text that updateView passes to ChatListView.setup so the list can highlight a
     * hit; gotoChatListActivity(Context, int, int) fills the id.
     */
    public static final String Intent_HighlightMsgId = "HighlightMsgId";
    public static final String Intent_HighlightText = "HighlightText";

    /**
     * Created with the activity object, so it is bound to the main thread's looper; handleMessage
     * reaches the activity through a WeakReference.
     */
    private final MessageHandler mHandler = new MessageHandler(this);

    /**
     * Non-null from enterBatchOpsMode until its ActionListener callback sets it back to null;
     * inBatchOpsMode also asks the controller whether it is still active.
     */
    private BatchBarController mBatchOpsMode;
    private ChatListView mListView;
    /**
     * The conversation on screen. initChatPerson replaces it in onCreate, doRefresh and
     * onNewIntent, and nearly every action reads its nodes and addresses.
     */
    private ChatThread mChatPerson;
    /**
     * Read once in onCreate. It decides between the two SIM buttons and the single send button,
     * and it picks the fallback bottom margin in fixChatListLayout.
     */
    private boolean mBothSimReady = false;
    private EditText mMessageEdit;
    private Button mImageBlessSms;
    /**
     * Body from the "sms_body" extra. While it is non-null, setDraft will not put a stored draft
     * into the input.
     */
    private String mSmsBody = null;
    /**
     * In-memory copy of the draft saved for this thread. handleTelNodeOnActivityStop compares the
     * input against its body so an unchanged draft is not written again.
     */
    private MsgNode mDraftNode = null;
    private boolean mBackToSpamFilterList = false;
    private PopMenu mPopMenu;
    private TextView mSendingCharCount;
    private RelativeLayout mTitleBar;
    private TextView mSendWidget1;
    private TextView mSendWidget2;
    /**
     * Length limit passed to ChatThread.joinAddresses wherever the addresses are shown or checked.
     */
    public static final int AddrMaxLen = 20;
    /**
     * Address a non-group send goes to. It is set by the reply chooser or by showReplyIndicator,
     * and onNewIntent resets it to null for the new thread.
     */
    private String mAddrReplyTo;
    /**
     * Address of the node the screen was opened with. It is the last fallback for the reply target
     * and the address used by sendMsgOnFirstLoading.
     */
    private String mMainAddr;
    private ImageView mImageForListBG;
    /**
     * Only scheduled by setTimerTask; onStop cancels it when it has been set.
     */
    private Timer mTimer;
    private QuickTypePopup mPopupQuickType;
    private SuggestionPopup mPopupSuggestion;

    /**
     * Popup with the sub-items of one menu-bar button. showPubNumPopupWindow builds a new one on
     * each call, and onStop dismisses it and drops it.
     */
    private PopupWindow mPubSerivePopWin;
    private ViewGroup mPubNumLayout; // bottom menu button and sub menu
    /**
     * Null until onSearchResult. A non-null value means the menu bar replaces the sender bar and
     * initMorebuttomLayout has read its menu items.
     */
    private PublicPeopleRecgonize.AppData mAppData;
    /**
     * Screen metrics reused by getTitleTvMaxWidth and by the y position of the sub-item popup.
     */
    private DisplayMetrics mDm = new DisplayMetrics();
    private TitleBarPopup mTitleBarPopWin;
    private TelNode mTelNode;
    /**
     * True while the menu bar (mPubNumLayout) is the bottom bar in use. Merge and batch modes hide
     * the bar this flag names and later restore the same one.
     */
    private boolean mMoreModeFlag = false;
    /**
     * Last line count of the input. Zero means not yet measured, so the first change only records
     * the count and does not move the suggestion popup.
     */
    private int mEditLine = 0;
    /**
     * Input text just before each edit. afterTextChanged asks for suggestions only when the text
     * really differs from it.
     */
    private String mBfBody;
    /**
     * Primary thread id taken when a message is long-pressed; the forward action records its time
     * against this id.
     */
    private int mThreadIdLastClick;
    private MergeSplitActionBar mMsActionBar;
    private MergeSplitTitleBar mMsTitleBar;
    private TextView mTitleTxt;
    private View mBottomLayout;
    private View mSendWidget;
    private View mCancelBtn;
    private View mEnterPubNum;
    private KeyboardVisibilityDetector mKeyboardHelper;
    private boolean mIsCancelMode;
    private View mGroupClickBtn;
    private View mWidgetMore;
    private View mBtnBack;
    /**
     * Holder of the last long-pressed message; the menu actions use its position and node.
     */
    private ThreadItemHolder mTagInfoLastClick;
    /**
     * Last keyboard state reported to onKeyboardVisible, kept so only real show or hide
     * transitions act.
     */
    private boolean mKeyboardVisible = false;
    private LinearLayout mBatchModeLayout;
    private LinearLayout mMergeSplitModeLayout;
    /**
     * Receivers from BroadcastRegistry in onCreate; onDestroy unregisters each non-null one.
     */
    private BroadcastReceiver mReceivers[];
    /**
     * True between onResume and onPause.
     */
    public boolean mShown;
    private View mSenderLayout;
    /**
     * Flag from Intent_FromSubChatList in onCreate. doRefresh passes it back into initChatPerson
     * so a refresh rebuilds the thread in the same way.
     */
    private boolean subChat;
    /**
     * Request code that onActivityResult matches for an add-contact result.
     */
    private final int REQ_ADD_CONTACTS = 100;

    /**
     * Builds the screen in a fixed order: metrics and SIM state, then the TelNode, the ChatThread,
     * receivers, the app search, views and list data. initView and updateView both read
     * mChatPerson, so initChatPerson must come first. With no node the activity finishes and
     * builds nothing.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        Logger2.info(TAG, "onCreate");
        Logger2.info(TAG, icicle == null ? "savedInstanceState == null" : "savedInstanceState exists");
        super.onCreate(icicle);
        getWindowManager().getDefaultDisplay().getMetrics(mDm);
        mBothSimReady = DualSimUtil.areBothSimsReady(this);

        // KEY_TEL_NODE is read first, but a "msg_node" extra wins when present, because a new node
        // is then built from that message.
        Parcelable telObj = getIntent().getParcelableExtra(KEY_TEL_NODE);
        if (telObj instanceof TelNode)
            mTelNode = (TelNode) telObj;
        MsgNode msgNode = getIntent().getParcelableExtra("msg_node");
        if (msgNode != null) {
            mTelNode = new TelNode();
            mTelNode.updateFromMsgNode(msgNode);
        }

        if (mTelNode == null) {
            finish();
        } else {
            mMainAddr = mTelNode.getAddress();

            // The extras double as the state for updateView. An empty bundle still takes
            // updateView's non-null path, so mSmsBody becomes null and the highlight id and SIM id
            // read as 0.
            Bundle state = getIntent().getExtras();
            if (state == null) {
                state = new Bundle();
            }
            subChat = state.getBoolean(Intent_FromSubChatList, false);

            initChatPerson(mTelNode, subChat);

            // Unread marks are cleared as soon as the thread opens.
            mChatPerson.clearUnreadMarks();

            // Three actions are handled. The "merg" and "sent" events carry a node under
            // "key_result_data" that is appended. "event_sms_data_ready" reloads everything only
            // when its change source is "key_change_contact", and all other sources are ignored.
            mReceivers = BroadcastRegistry.registerReceivers(ChatListActivity.this, new String[] {"event_new_sms_merg",
                    "event_new_sms_sent", "event_sms_data_ready" },
                    new ReceiverCallback() {

                        @Override
                        public void onReceive(Context context, Intent intent) {
                            String action = intent.getAction();
                            if ("event_new_sms_merg".equals(action) || "event_new_sms_sent".equals(action)) {
                                Parcelable result = intent.getParcelableExtra("key_result_data");
                                doRefresh(false, result);
                            } else if ("event_sms_data_ready".equals(action)) {
                                if ("key_change_contact".equals(intent.getStringExtra("key_result_data_change_src"))) {
                                    doRefresh(true, null);
                                }
                            }
                        }

                        @Override
                        public void onResultError(Context context, Intent intent) {

                        }
                    });

            // The search runs on its own thread, and its result comes back through onSearchResult,
            // which uses views that initView creates.
            appSearchAsync();

            initView();

            updateView(state);

            fixChatListLayout();

            ImagePicker.release();
        }
    }

    /**
     * Has two modes. clearAll re-reads the TelNode from MsgService by thread id, keeping the old
     * one when the lookup gives null, then rebuilds the thread, the title and the whole list.
     * Otherwise it appends one incoming node. Any exception is printed and dropped.
     */
    private void doRefresh(boolean clearAll, Object data) {
        try {
            if (clearAll) {
                TelNode node = svc.getTelNodeById(mTelNode.threadId);
                if (node != null) {
                    mTelNode = node;
                }
                initChatPerson(mTelNode, subChat);
                updateView(null);
                mListView.refreshList(true);
            } else {
                // Kept in a field, not a local, because the posted Runnable reads mNewNode when it
                // runs, not when it is posted.
                mNewNode = null;
                int threadId = -1;
                // A MergedMsgNode is used as it is. A MsgNode in a group thread only updates an
                // existing row through updateMsgBox and leaves threadId at -1, so nothing is
                // appended. A MsgNode in any other thread is wrapped.
                if (data instanceof MergedMsgNode) {
                    mNewNode = (MergedMsgNode) data;
                    threadId = mNewNode.threadId;
                } else if (data instanceof MsgNode) {
                    MsgNode node = (MsgNode) data;
                    if (mChatPerson.isTravel()) {
                        updateMsgBox(node);
                    } else {
                        threadId = node.threadId;
                        mNewNode = new MergedMsgNode(node, false);
                    }
                }
                // A node is added only when it belongs to the thread on screen: a broadcast for
                // thread 12 while thread 15 is shown is ignored.
                if (threadId > -1 && threadId == mTelNode.threadId && mNewNode != null) {
                    // runOnUiThread runs at once when already on the UI thread and posts
                    // otherwise, so receiver and handler callers both end up adding on the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTelNode.addMsg(mNewNode);
                            initChatPerson(mTelNode, subChat);
                            mListView.addMergedNode(mNewNode);
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With subChat a fresh ChatThread is used and the node is not changed. Otherwise the node's
     * own thread is reused, or created and stored on the node, and the node's thread id is
     * selected. A null node leaves mChatPerson as it was.
     */
    private void initChatPerson(TelNode node, boolean subChat) {
        if (node != null) {
            if (subChat) {
                mChatPerson = new ChatThread(node);
            } else {
                mChatPerson = node.getChatThread();
                if (mChatPerson == null) {
                    mChatPerson = new ChatThread(node);
                    node.setChatThread(mChatPerson);
                }
                mChatPerson.selectNode(node.threadId);
            }
        }
    }

    /**
     * Runs only when the thread has a sender name. AppSearchTask runs on a plain new Thread and
     * reports back through SearchResultHandler.
     */
    private void appSearchAsync() {
        String senderName = mChatPerson.getSenderName();

        if (senderName != null) {
            AppSearchTask.SearchResultHandler handler = new AppSearchTask.SearchResultHandler(this);
            AppSearchTask searchTask = new AppSearchTask(this, handler, senderName);
            new Thread(searchTask).start();
        }
    }

    /**
     * No result keeps the sender bar and hides the menu entry and the menu bar. A result shows the
     * menu bar and hides the sender bar. mMoreModeFlag tracks which of the two bars is in use.
     */
    @Override
    public void onSearchResult(PublicPeopleRecgonize.AppData appData) {
        mAppData = appData;

        if (mAppData == null) {
            mEnterPubNum.setVisibility(View.GONE);
            mSenderLayout.setVisibility(View.VISIBLE);
            mPubNumLayout.setVisibility(View.GONE);
            mMoreModeFlag = false;
        } else {
            mEnterPubNum.setVisibility(View.VISIBLE);
            mPubNumLayout.setVisibility(View.VISIBLE);
            mSenderLayout.setVisibility(View.GONE);

            // Must follow the assignment above, since initMorebuttomLayout reads mAppData's menu
            // items.
            initMorebuttomLayout();
            mMoreModeFlag = true;
        }

    }

    /**
     * Inflates the layout and wires the title bar, the optional group button, the list footer, the
     * sender bar and the input watcher. Fields set here are used by almost every later method, so
     * it must run before updateView.
     */
    private void initView() {
        setContentView(R.layout.activity_chat);
        View contentView = findViewById(R.id.chat_rootview);

        mBottomLayout = findViewById(R.id.chat_change_reply_number);
        mCancelBtn = findViewById(R.id.chatlist_title_cancel);
        // The detector watches the root content view and reports changes to onKeyboardVisible.
        mKeyboardHelper = new KeyboardVisibilityDetector(contentView);
        mKeyboardHelper.setListener(this);

        mBtnBack = findViewById(R.id.chatlist_back_exit);
        mBtnBack.setOnClickListener(this);
        mTitleBar = (RelativeLayout) findViewById(R.id.chat_title_layout);
        // Brought to front so the title bar draws over the list, which fixChatListLayout places
        // beneath it with a top margin.
        mTitleBar.bringToFront();

        // Cancel only forwards to the back button, so leaving batch mode and leaving the screen
        // share one path in onClick.
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBtnBack.performClick();
            }
        });

        mTitleTxt = ((TextView) mTitleBar.findViewById(R.id.chatlist_title_tv));
        // Screen width minus the left and right title widget widths. For example, 1080 − 160 − 160
        // = 760 px.
        mTitleTxt.setMaxWidth(getTitleTvMaxWidth());

        // Group threads get a details button in place of the overflow button.
        boolean isGroup = mChatPerson.isTravel();
        mWidgetMore = mTitleBar.findViewById(R.id.titlebar_btn_more);
        mWidgetMore.setOnClickListener(this);
        mWidgetMore.setVisibility(View.VISIBLE);

        if (isGroup) {
            mGroupClickBtn = findViewById(R.id.titlebar_btn_group);
            mGroupClickBtn.setVisibility(View.VISIBLE);
            mGroupClickBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doXiangqingClick();
                }
            });
            mWidgetMore.setVisibility(View.GONE);
        }

        // Test builds only: a long press on the title bar sends a fake verification SMS through
        // AppUtil.
        if (TestFlags.testNet) {
            mTitleBar.setLongClickable(true);
            mTitleBar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AppUtil.sendFakeVerificationSms(ChatListActivity.this, "");
                    return true;
                }
            });
        }

        mListView = (ChatListView) findViewById(R.id.listview);
        // The footer is inflated against the list for layout params but not attached to it, then
        // added as a footer to keep space after the last message.
        View bottomSpaceView = LayoutInflater.from(this).inflate(R.layout.item_sms_threadlist_fillspace, mListView, false);
        mListView.addFooterView(bottomSpaceView);

        mImageForListBG = (ImageView) findViewById(R.id.listview_bg);
        mImageForListBG.setVisibility(View.GONE);

        mSenderLayout = findViewById(R.id.chat_bottom_sender_layout);
        mSendWidget = mSenderLayout.findViewById(R.id.chatlist_send_ly);
        mSendWidget.setOnClickListener(this);
        mSendWidget.setOnTouchListener(mSendWidgetOnTouchListener);
        mSendWidget1 = (TextView) mSenderLayout.findViewById(R.id.chatlist_sender_sim1);
        mSendWidget1.setOnClickListener(this);
        mSendWidget2 = (TextView) mSenderLayout.findViewById(R.id.chatlist_sender_sim2);
        mSendWidget2.setOnClickListener(this);
        mSenderLayout.bringToFront();
        // With both SIMs ready, the single send button is hidden and two buttons labelled with the
        // SIM names from DualSimManager are shown; otherwise the reverse.
        if (mBothSimReady) {
            mSendWidget.setVisibility(View.GONE);
            View dualSimContainer = mSenderLayout.findViewById(R.id.chatlist_dualsim_container);
            dualSimContainer.setVisibility(View.VISIBLE);
            mSendWidget1.setText(DualSimManager.getInstance().getSimOneName());
            mSendWidget2.setText(DualSimManager.getInstance().getSimTwoName());
        } else {
            mSendWidget.setVisibility(View.VISIBLE);
            View dualSimContainer = mSenderLayout.findViewById(R.id.chatlist_dualsim_container);
            dualSimContainer.setVisibility(View.GONE);
        }

        mMessageEdit = (EditText) mSenderLayout.findViewById(R.id.et_sendmessage);
        mSendingCharCount = (TextView) mSenderLayout.findViewById(R.id.chatlist_charcount);
        mImageBlessSms = (Button) findViewById(R.id.btn_bless_msg);
        // Shows or hides the button from the date window and the thread's addresses.
        setQiXiBtnVisibility(mImageBlessSms);
        mMessageEdit.addTextChangedListener(new TextWatcher() {
            // Length before each edit, carried from beforeTextChanged to onTextChanged to detect
            // going from empty to non-empty and back.
            private int previousLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = s.length();
                mBfBody = mMessageEdit.getText().toString();
                Logger2.info(TAG, "beforeTextChanged body=" + mBfBody);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final int length = s.length();

                if (length == 0 && previousLength > 0) {
                } else if (length > 0 && previousLength == 0) {
                }

                // The counter stays hidden up to 60 chars. From 61 to 69 it shows what is left to
                // 70, so 65 shows "5". From 70 it shows 70 − length % 70 plus the count of 70-char
                // blocks: 70 gives "70(2)" and 150 gives 60(3)
                if (length > 60) {
                    mSendingCharCount.setVisibility(View.VISIBLE);
                    if (length < 70) {
                        mSendingCharCount.setText(String.valueOf(70 - length));
                    } else {
                        StringBuilder builder = new StringBuilder();
                        builder.append(70 - (length % 70)).append("(").append((length / 70) + 1).append(")");
                        mSendingCharCount.setText(builder.toString());
                    }
                } else {
                    mSendingCharCount.setVisibility(View.GONE);
                }

                // The reply indicator appears when the field goes from empty to non-empty and
                // disappears when the field is cleared, including the clear in actionAfterSending.
                if (previousLength == 0 && length > 0) {
                    showReplyIndicator();
                } else if (previousLength > 0 && length == 0) {
                    hideReplyIndicator();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit closes the quick-reply popup and cancels its timed dismissal, so the
                // handler does not act on a popup that is already closed.
                if (mPopupQuickType != null && mPopupQuickType.isShowing()) {
                    mHandler.removeMessages(HANDLE_DISMISS_QUICK_TYPE_REPLY);
                    mPopupQuickType.dismiss();
                }
                String body = mMessageEdit.getText().toString();
                int line = mMessageEdit.getLineCount();
                // Line count changes move the suggestion popup so it follows the growing or
                // shrinking input. The first measurement is only recorded.
                if (mEditLine != line) {

                    if (mEditLine == 0) {
                        mEditLine = line;
                    } else {
                        mEditLine = line;
                        if (mPopupSuggestion != null && mPopupSuggestion.isShowing()) {
                            mPopupSuggestion.reposition(mMessageEdit);
                        }
                    }
                }
                Logger2.info(TAG, "afterTextChanged body=" + line + " " + body);
                // A suggestion request goes out only for non-empty text that differs from the
                // snapshot taken before the edit; clearing the field closes the suggestion popup.
                if (!TextUtils.isEmpty(body)) {
                    if (!body.equals(mBfBody.toString())) {
                        QuickTypeHelper.getInstance().sendValidRequest(body, ChatListActivity.this);
                    }
                } else {
                    if (mPopupSuggestion != null && mPopupSuggestion.isShowing()) {
                        mPopupSuggestion.dismiss();
                    }
                }
                // Each edit can change the bottom bar's height, so the list margins are
                // recomputed.
                fixChatListLayout();
            }
        });

        mPubNumLayout = (ViewGroup) findViewById(R.id.chatlist_bottom_pub_num);
        mEnterPubNum = mSenderLayout.findViewById(R.id.chatlist_bottom_more);

        mBatchModeLayout = (LinearLayout) findViewById(R.id.chatlist_bottom_batch_mode);
        mMergeSplitModeLayout = (LinearLayout) findViewById(R.id.chatlist_bottom_mergesplit_mode);

    }

    /**
     * After 150 ms, sets the content view's top margin to 53dp and its bottom margin to the bottom
     * bar height minus 3dp, then scrolls to the end. The delay lets the bar get measured. A bar
     * not yet measured gives a negative value, so a fixed 53dp (dual SIM) or 109dp is used. For
     * example, a 168 px bar at density 3 gives 168 − 9 = 159 px.
     */
    private void fixChatListLayout() {
        final View contentView = findViewById(R.id.chat_contentview);
        final View bottomParent = findViewById(R.id.chat_bottom_layout_parent);
        contentView.postDelayed(new Runnable() {

            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                int top = DensityUtil.dpToPx(ChatListActivity.this, 53);
                int bottom = bottomParent.getHeight() - DensityUtil.dpToPx(ChatListActivity.this, 3);
                if (bottom < 0) {
                    if (mBothSimReady) {
                        bottom = DensityUtil.dpToPx(ChatListActivity.this, 53);
                    } else {
                        bottom = DensityUtil.dpToPx(ChatListActivity.this, 109);
                    }
                }
                params.setMargins(0, top, 0, bottom);
                contentView.setLayoutParams(params);
                contentView.invalidate();
                bottomParent.invalidate();
                mListView.scrollToBottom();
            }
        }, 150);
    }
    
    /**
     * Metrics are refreshed on each call, so the value follows the current screen width.
     */
    private int getTitleTvMaxWidth(){
        getWindowManager().getDefaultDisplay().getMetrics(mDm);
        Resources res = getResources();
        
        return mDm.widthPixels - res.getDimensionPixelSize(R.dimen.titlebar_leftwidget_width) - res.getDimensionPixelSize(R.dimen.titlebar_rightwidget_width);
    }

    /**
     * Fills up to three menu-bar buttons from the first three menu items; item 0 must exist. Each
     * button's arrow icon shows only when its item has sub-items (mPopItemNum not 0), and the
     * third container hides when there are fewer than three parts.
     */
    private void initMorebuttomLayout() {
        ViewGroup more1 = (ViewGroup) mPubNumLayout.findViewById(R.id.chatlist_bottom_more_ly01);
        ViewGroup more2 = (ViewGroup) mPubNumLayout.findViewById(R.id.chatlist_bottom_more_ly02);
        ViewGroup more3 = (ViewGroup) mPubNumLayout.findViewById(R.id.chatlist_bottom_more_ly03);
        TextView upButton_first = (TextView) mPubNumLayout.findViewById(R.id.chatlist_bottom_more_first);
        TextView upButton_second = (TextView) mPubNumLayout.findViewById(R.id.chatlist_bottom_more_second);
        TextView upButton_third = (TextView) mPubNumLayout.findViewById(R.id.chatlist_bottom_more_third);
        ImageView popImageView_first = (ImageView) mPubNumLayout.findViewById(R.id.chatlist_bottom_more_unfode_first);
        ImageView popImageView_second = (ImageView) mPubNumLayout.findViewById(R.id.chatlist_bottom_more_unfode_second);
        ImageView popImageView_third = (ImageView) mPubNumLayout.findViewById(R.id.chatlist_bottom_more_unfode_third);

        StringBuilder sb = new StringBuilder();
        sb.append(mAppData.mAppMenuItemData.get(0).mMenuItemName);

        if (mAppData.mAppMenuItemData.size() > 1) {
            sb.append(",");
            sb.append(mAppData.mAppMenuItemData.get(1).mMenuItemName);
        }

        if (mAppData.mAppMenuItemData.size() > 2) {
            sb.append(",");
            sb.append(mAppData.mAppMenuItemData.get(2).mMenuItemName);
        }
        // Names are joined with commas and split again. split keeps a leading empty piece but
        // drops trailing ones, so names "", "B", "C" give ["", "B", "C"].
        final String[] parts = sb.toString().split(",");
        // Before Honeycomb, an empty first name shifts the labels by one: parts[1] goes on the
        // first button and parts[3], when present, on the third. The click listener below adds one
        // to the index to match.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && parts[0].equals("")) {
            if (parts.length > 1) {
                upButton_first.setText(parts[1]);
                if (mAppData.mAppMenuItemData.get(1).mPopItemNum == 0) {
                    popImageView_first.setVisibility(View.GONE);
                } else {
                    popImageView_first.setVisibility(View.VISIBLE);
                }
            }
            if (parts.length > 2) {
                upButton_second.setText(parts[2]);
                upButton_second.setVisibility(View.VISIBLE);
                if (mAppData.mAppMenuItemData.get(2).mPopItemNum == 0) {
                    popImageView_second.setVisibility(View.GONE);
                } else {
                    popImageView_second.setVisibility(View.VISIBLE);
                }
            } else {
                upButton_second.setVisibility(View.GONE);
            }
            if (parts.length > 3) {
                more3.setVisibility(View.VISIBLE);
                upButton_third.setText(parts[3]);
                if (mAppData.mAppMenuItemData.get(3).mPopItemNum == 0) {
                    popImageView_third.setVisibility(View.GONE);
                } else {
                    popImageView_third.setVisibility(View.VISIBLE);
                }
            } else {
                more3.setVisibility(View.GONE);
            }
        } else {
            // Usual path: part i goes on button i, for i = 0, 1, 2.
            upButton_first.setText(parts[0]);
            if (mAppData.mAppMenuItemData.get(0).mPopItemNum == 0) {
                popImageView_first.setVisibility(View.GONE);
            } else {
                popImageView_first.setVisibility(View.VISIBLE);
            }

            if (parts.length > 1) {
                upButton_second.setText(parts[1]);
                upButton_second.setVisibility(View.VISIBLE);
                if (mAppData.mAppMenuItemData.get(1).mPopItemNum == 0) {
                    popImageView_second.setVisibility(View.GONE);
                } else {
                    popImageView_second.setVisibility(View.VISIBLE);
                }
            } else {
                upButton_second.setVisibility(View.GONE);
            }
            if (parts.length > 2) {
                upButton_third.setText(parts[2]);
                more3.setVisibility(View.VISIBLE);
                upButton_third.setVisibility(View.VISIBLE);
                if (mAppData.mAppMenuItemData.get(2).mPopItemNum == 0) {
                    popImageView_third.setVisibility(View.GONE);
                } else {
                    popImageView_third.setVisibility(View.VISIBLE);
                }
            } else {
                more3.setVisibility(View.GONE);
            }
        }
        // Maps the tapped container to menu index 0, 1 or 2. It adds one in the same pre-Honeycomb
        // case, so the tap opens the item whose label is shown.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int n = 0;
                switch (v.getId()) {
                    case R.id.chatlist_bottom_more_ly01:
                        n = 0;
                        break;
                    case R.id.chatlist_bottom_more_ly02:
                        n = 1;
                        break;
                    case R.id.chatlist_bottom_more_ly03:
                        n = 2;
                        break;
                    default:
                        n = 0;
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && parts[0].equals("")) {
                    doButtonAction(v, ++n);
                } else {
                    doButtonAction(v, n);
                }
            }
        };

        more1.setOnClickListener(listener);
        more2.setOnClickListener(listener);
        more3.setOnClickListener(listener);

    }

    /**
     * Dispatches a menu action by type. "openticket" opens the train ticket view once the first
     * load is done. "openactivity" only acts on "BankCardsActivity". Every other type sends an
     * SMS: number is passed as the body and content as the address, with
     * mListView.getLastMergedCount() in the SIM slot. While loading, a toast is shown.
     */
    private void onMenuItemClickBottom(String number, String content, String type) {

        if (type.equals("openticket")) {
            if (mListView.isFirstLoadDone()) {
                mListView.onTrainTicketClick();
            } else {
                Toast.makeText(this, "正在努力加载车票", Toast.LENGTH_SHORT).show();
            }
        } else if (type.equals("openactivity")) {
            if (number.equals("BankCardsActivity")) {
                mListView.onVoiceClick();
            }
        } else {
            if (mListView.isFirstLoadDone()) {
                // An address with no node in this thread is sent through sendMsgForPubRecognize,
                // which writes the row without appending it here.
                TelNode node = mChatPerson.findNodeByAddress(content);
                if (node == null) {
                    sendMsgForPubRecognize(number, content, mListView.getLastMergedCount());
                } else {
                    sendMsg(node, number, mListView.getLastMergedCount());
                }
            } else {
                Toast.makeText(this, "正在努力加载数据", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Acts on one menu-bar item by its type string. Each path that acts clears a KPI through
     * KpiManager first, except "clickpop", which only opens the sub-item popup. "downloadapp" and
     * unknown types show the same fixed toast.
     */
    private void doButtonAction(View v, int menuIndex) {
        String type = mAppData.mAppMenuItemData.get(menuIndex).mMenuItemType;
        String content = mAppData.mAppMenuItemData.get(menuIndex).mMenuItemInfo;
        if (type.equals("clickpop")) {
            showPubNumPopupWindow(v, mAppData, menuIndex);
        } else if (type.equals("openapp")) {
            KpiManager.removeKpiAsync("");
            ArrayList<String> info = new ArrayList<String>();
            mAppData.mPackageName = content;
            String[] itemInfo_openapp = mAppData.mPackageName.split("\\|");
            for (int index_open = 0; index_open < itemInfo_openapp.length; ++index_open) {
                info.add(itemInfo_openapp[index_open]);
            }
            mAppData.mPackageName = info.get(0);
            // One hard-coded package is opened through its own URI scheme, limited to that package
            // with setPackage, instead of through getAppInfo and startApp. When no activity
            // resolves, the download dialog is offered instead.
            if (mAppData.mPackageName.equals("com.eg.android.AlipayGphone")) {
                Intent intent = new Intent();
                intent.setPackage("com.eg.android.AlipayGphone");
                intent.setData(Uri.parse("alipayqr://"));
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
                if ((list != null) && (list.size() > 0)) {
                    startActivity(intent);
                } else {
                    if (info.size() == 2) {
                        showDownLoadPop("", this, info);
                    }
                }

            } else {
                // Any other package is resolved by PublicPeopleRecgonize. Its main activity name
                // is stored on the AppData before startApp reads it.
                ResolveInfo appInfo = PublicPeopleRecgonize.getInstance().getAppInfo(mAppData, this);
                if (appInfo != null) {
                    mAppData.mMainActivityName = appInfo.activityInfo.name;
                    PublicPeopleRecgonize.getInstance().startApp(mAppData, this);
                } else {
                    if (info.size() == 2) {
                        showDownLoadPop(mAppData.mRecognizerStr.get(0), this, info);
                    }
                }
            }
        } else if (type.equals("sendsms")) {
            KpiManager.removeKpiAsync("");
            ArrayList<String> info = new ArrayList<String>();
            // Content is "body|address". The first part becomes the message body and the second
            // the recipient; a content with no "|" makes info.get(1) throw.
            String[] itemInfo_open = content.split("\\|");
            for (int index_open = 0; index_open < itemInfo_open.length; ++index_open) {
                info.add(itemInfo_open[index_open]);
            }
            onMenuItemClickBottom(info.get(0), info.get(1), type);
        } else if (type.equals("call")) {
            KpiManager.removeKpiAsync("");
            // ACTION_DIAL only fills the dialer with the number and does not place the call.
            // NEW_TASK is set.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + content));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (type.equals("visitwap")) {
            KpiManager.removeKpiAsync("");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
            startActivity(intent);
        } else if (type.equals("downloadapp")) {

            Toast.makeText(this, "此版本暂不支持，请升级到最新版本", Toast.LENGTH_SHORT).show();

        } else if (type.equals("openticket")) {
            KpiManager.removeKpiAsync("");
            onMenuItemClickBottom(null, null, type);
        } else if (type.equals("openactivity")) {
            KpiManager.removeKpiAsync("");
            onMenuItemClickBottom(content, null, type);
        } else {
            Toast.makeText(this, "此版本暂不支持，请升级到最新版本", Toast.LENGTH_SHORT).show();
        }

    }

    private void showDownLoadPop(String string, Context context,
            final ArrayList<String> info) {

        final CancelConfirmDialog dialog = new CancelConfirmDialog();
        dialog.showWithMessage(getSupportFragmentManager(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel_confrim_dialog_confirm:
                        String url = info.get(1);
                        String market_id = info.get(0);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + market_id));
                        context.startActivity(intent);
                        KpiManager.removeKpiAsync("");
                        dialog.dismiss();
                        break;
                    case R.id.cancel_confrim_dialog_cancel:
                        dialog.dismiss();
                        break;
                }

            }
        }, "" + string + "");
    }

    /**
     * Builds a list popup of the sub-items of menu item menuIndex and shows it above the anchor.
     * Each row acts by its type as doButtonAction does: call, sendsms, visitwap, openapp and
     * openactivity, with a fixed toast for other types.
     */
    @SuppressLint("InflateParams")
    private void showPubNumPopupWindow(View anchor, final PublicPeopleRecgonize.AppData appData, int menuIndex) {
        ArrayList<PublicPeopleRecgonize.AppPoPItemData> appPoPItemData = appData.mAppMenuItemData.get(menuIndex).mAppPoPItemData;

        final ArrayList<PublicPeopleRecgonize.AppPoPItemData> items = appPoPItemData;
        List<String> strs = new ArrayList<String>();
        String maxStr = "";
        for (int j = 0; j < items.size(); ++j) {
            strs.add(items.get(j).mPoPItemName);
            // The longest label by character count is measured with the Paint of the list row's
            // TextView, so the width follows that row's font.
            if (items.get(j).mPoPItemName.length() > maxStr.length()) {
                maxStr = items.get(j).mPoPItemName;
            } else {
                maxStr = maxStr;
            }
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        final View itemView = inflater.inflate(R.layout.chatlist_bottom_item_pop, null);
        ListView popList = (ListView) itemView.findViewById(R.id.chat_bottom_pop_list);
        popList.setAdapter(new PopItemAdapter(this, strs));

        int textwidth = getResources().getDimensionPixelSize(R.dimen.chatlist_bottom_more_pop_width_def);
        TextView testView = (TextView) inflater.inflate(R.layout.chatbottom_list_item, null).findViewById(R.id.chatBottom_item_text);
        Paint p = testView.getPaint();
        float width = p.measureText(maxStr);

        // Width is the larger of the default width and the measured text plus padding on both
        // sides: with default 300, text 250 and padding 30 it is max(300, 310) = 310.
        textwidth = (int) width + getResources().getDimensionPixelSize(R.dimen.chatlist_bottom_more_pop_text_padding) * 2 > textwidth ? (int) width
                + getResources().getDimensionPixelSize(R.dimen.chatlist_bottom_more_pop_text_padding) * 2
                : textwidth;

        LinearLayout popLayout = (LinearLayout) itemView.findViewById(R.id.chat_bottom_pop_layout);
        popLayout.setFocusableInTouchMode(true);
        // Any key on the popup closes it. Returning false lets the key go on to normal handling.
        popLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (mPubSerivePopWin.isShowing()) {
                    mPubSerivePopWin.dismiss();
                }
                return false;
            }
        });

        popList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before acting, so a launched screen or dialog does not sit under the
                // popup.
                mPubSerivePopWin.dismiss();
                if (items.get(position).mPoPItemType.equals("call")) {
                    KpiManager.removeKpiAsync("");
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + items.get(position).mPoPItemInfo));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (items.get(position).mPoPItemType.equals("sendsms")) {
                    KpiManager.removeKpiAsync("");
                    String type_popsendsms = items.get(position).mPoPItemType;
                    ArrayList<String> info_popsendsms = new ArrayList<String>();
                    String[] itemInfo_popsendsms = items.get(position).mPoPItemInfo.split("\\|");
                    for (int index_popsendsms = 0; index_popsendsms < itemInfo_popsendsms.length; ++index_popsendsms) {
                        info_popsendsms.add(itemInfo_popsendsms[index_popsendsms]);
                    }
                    // The sub-item info is "body|address" as in doButtonAction, so the first piece
                    // is sent as the body to the second.
                    onMenuItemClickBottom(info_popsendsms.get(0), info_popsendsms.get(1), type_popsendsms);

                } else if (items.get(position).mPoPItemType.equals("visitwap")) {
                    KpiManager.removeKpiAsync("");
                    String url = items.get(position).mPoPItemInfo;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (items.get(position).mPoPItemType.equals("openapp")) {
                    KpiManager.removeKpiAsync("");
                    ArrayList<String> Openappinfo = new ArrayList<String>();
                    appData.mPackageName = items.get(position).mPoPItemInfo;
                    String[] itemInfo_open = appData.mPackageName.split("\\|");
                    for (int index_open = 0; index_open < itemInfo_open.length; ++index_open) {
                        Openappinfo.add(itemInfo_open[index_open]);
                    }
                    appData.mPackageName = Openappinfo.get(0);
                    if (appData.mPackageName.equals("com.eg.android.AlipayGphone")) {
                        Intent intent = new Intent();
                        intent.setPackage("com.eg.android.AlipayGphone");
                        intent.setData(Uri.parse("alipayqr://"));
                        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                            startActivity(intent);
                        } else {
                            if (Openappinfo.size() == 2) {
                                showDownLoadPop("", ChatListActivity.this, Openappinfo);
                            }
                        }

                    } else {
                        ResolveInfo appInfo = PublicPeopleRecgonize.getInstance().getAppInfo(appData, ChatListActivity.this);
                        if (appInfo != null) {
                            appData.mMainActivityName = appInfo.activityInfo.name;
                            PublicPeopleRecgonize.getInstance().startApp(appData, ChatListActivity.this);
                        } else {
                            if (Openappinfo.size() == 2) {
                                showDownLoadPop(appData.mRecognizerStr.get(0), ChatListActivity.this, Openappinfo);
                            }
                        }
                    }
                } else if (items.get(position).mPoPItemType.equals("openactivity")) {
                    KpiManager.removeKpiAsync("");
                    String popopenactivity = items.get(position).mPoPItemInfo;
                    onMenuItemClickBottom(popopenactivity, null, items.get(position).mPoPItemType);
                } else {
                    Toast.makeText(ChatListActivity.this, "此版本暂不支持，请升级到最新版本", Toast.LENGTH_SHORT).show();
                }

            }
        });

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Centres the popup on the anchor: x = anchorX + anchorWidth/2 − width/2. The y position
        // leaves room for all rows plus the button bar and an offset: 3 rows × 48 + 50 + 10 = 204
        // px above the screen bottom.
        int x = location[0] + anchor.getWidth() / 2 - textwidth / 2;
        Resources res = getResources();
        int BottomMenuHeight = res.getDimensionPixelSize(R.dimen.chatlist_bottom_more_button_height);
        int popmenuheight = getResources().getDimensionPixelSize(R.dimen.chatlist_bottom_more_pop_offset);
        int popmenuitemheight = (int) getResources().getDimension(R.dimen.chatlist_bottom_more_pop_menu_height);
        int yOffset = mAppData.mAppMenuItemData.get(menuIndex).mAppPoPItemData.size() * popmenuitemheight + BottomMenuHeight + popmenuheight;
        mPubSerivePopWin = new PopupWindow(itemView);
        mPubSerivePopWin.setWidth(textwidth);
        mPubSerivePopWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPubSerivePopWin.setContentView(itemView);
        // Focusable so the popup receives the key events handled by the listener above; the
        // transparent drawable gives it a background without painting one.
        mPubSerivePopWin.setFocusable(true);
        mPubSerivePopWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mPubSerivePopWin.showAtLocation(anchor, Gravity.NO_GRAVITY, x, mDm.heightPixels - yOffset);

    }

    /**
     * Shows the button only strictly between two fixed yyyyMMdd dates, since before and after both
     * exclude equal times. Inside that window it shows for group and special threads and hides for
     * addresses starting with "106". Other addresses drop the "+86", "86" and "12520" prefixes in
     * that order and show only when 11 chars remain: "+8613800000000" becomes "13800000000", which
     * is shown.
     */
    private void setQiXiBtnVisibility(Button image) {

        Date curDate = new Date();

        Calendar curCal = Calendar.getInstance();

        Calendar sdCal = Calendar.getInstance();
        Calendar edCal = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat(
                "yyyyMMdd", Locale.CHINA);
        try {
            sdCal.setTime(df.parse("20160802"));
            edCal.setTime(df.parse("20160810"));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        curCal.setTime(curDate);

        if (sdCal.before(curCal) && edCal.after(curCal)) {
            String addresses = mChatPerson.joinAddresses(AddrMaxLen);
            if (mChatPerson.isTravel()) {
                image.setVisibility(View.VISIBLE);
            } else if (mChatPerson.isSpecial()) {
                image.setVisibility(View.VISIBLE);
            } else {
                if (addresses.startsWith("106")) {
                    image.setVisibility(View.GONE);
                } else {
                    addresses = AppUtil.stripPrefix("+86", addresses);
                    addresses = AppUtil.stripPrefix("86", addresses);
                    addresses = AppUtil.stripPrefix("12520", addresses);

                    if (addresses.length() == 11) {
                        image.setVisibility(View.VISIBLE);
                    } else {
                        image.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            image.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the chat background path. The per-address path wins unless a global path (thread -1)
     * exists with a newer timestamp. The result can be null.
     */
    private String getFileId() {
        String addr = mChatPerson.getPrimaryAddress();
        String filename = SmsDatabaseHelper.getInstance(this).getChatBgPathByTel(addr);
        String allfilename = SmsDatabaseHelper.getInstance(this).getChatBgPathByThread(-1);
        if (allfilename != null) {
            long onetime = SmsDatabaseHelper.getInstance(this).getChatBgTimeByTel(addr);
            long alltime = SmsDatabaseHelper.getInstance(this).getChatBgTimeByThread(-1);
            if (alltime > onetime) {
                filename = allfilename;
            }
        }
        return filename;
    }

    /**
     * Hides the background image when no path exists or the path is "NoBackGround"; any other path
     * leaves the view as it is.
     */
    private void setBackGround() {
        if (getFileId() != null) {
            if (getFileId().equals("NoBackGround")) {
                mImageForListBG.setVisibility(View.GONE);
                return;
            }
        } else {
            mImageForListBG.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * First run after 100 ms, then every 100 ms, posting a message with what = 0 through mHandler
     * so it is handled on the handler's thread.
     */
    private void setTimerTask() {
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = mHandler.obtainMessage();
                message.what = 0;
                mHandler.sendMessage(message);
            }
        }, 100, 100); // 此处设置执行task的周期为100ms
    }

    /**
     * A null bundle is the refresh path: mSmsBody and the back-stack flag keep their values, the
     * list is set up with no highlight or pending send, and the input is left alone. A bundle
     * reloads those values from extras.
     */
    private void updateView(Bundle args) {
        if (args != null) {
            mSmsBody = args.getString("sms_body");
            mBackToSpamFilterList = args.getBoolean(Intent_BackStack);
        }
        String addresses = mChatPerson.joinAddresses(AddrMaxLen);
        if (addresses == null && !mChatPerson.isTravel()) {
            finish();
        }

        // A KPI is cleared when the joined addresses match no bank name in PubNumRecognizer.
        if (TextUtils.isEmpty(PubNumRecognizer.getInstance().getBankName(addresses))) {
            KpiManager.removeKpiAsyncWithContext(this, "");
        }

        setTitleName();

        if (args == null) {
            // setup arguments in order: the thread, this activity as host, highlight message id,
            // highlight text, text to send, and SIM id.
            mListView.setup(mChatPerson, this, 0, "", "", 0);
        } else {
            mListView.setup(mChatPerson, this, args.getInt(Intent_HighlightMsgId), args.getString(Intent_HighlightText), args.getString(Intent_SendMsg),
                    args.getInt(Intent_SimId));
        }

        // A refresh (args null, as when a contact changes) keeps the text being typed.
        if (args != null && mSmsBody != null) {
            mMessageEdit.setText(mSmsBody);
            mMessageEdit.setSelection(mSmsBody.length());
        } else if (args != null) {
            mMessageEdit.setText("");
        }
    }

    /**
     * An empty title falls back to the joined addresses, and when those are empty too the old text
     * stays. The marked icon follows hasMarkedNode on every call.
     */
    void setTitleName(String title) {
        TextView tv_title = (TextView) mTitleBar.findViewById(R.id.chatlist_title_tv);
        if (TextUtils.isEmpty(title)) {
            String addresses = mChatPerson.joinAddresses(AddrMaxLen);
            if (!TextUtils.isEmpty(addresses))
                tv_title.setText(addresses);
        } else {
            tv_title.setText(title);
        }
        if (mChatPerson.hasMarkedNode())
            mTitleBar.findViewById(R.id.chatlist_ver_iv).setVisibility(View.VISIBLE);
        else
            mTitleBar.findViewById(R.id.chatlist_ver_iv).setVisibility(View.GONE);
    }

    /**
     * Uses the sender name, so the fallback to joined addresses applies whenever the thread has
     * none.
     */
    void setTitleName() {
        setTitleName(mChatPerson.getSenderName());
    }

    /**
     * Zeroes the node's unread count and tells MsgService which conversation is open. A thread
     * with several nodes registers all its thread ids and addresses as a filter, and otherwise a
     * single thread id and address is set. cancelTalking clears it with -1 and null.
     */
    private static void setTalkingMan(TelNode node) {
        node.unreadCount = 0;
        try {
            MsgService svc = ServiceLocator.getInstance().getService(MsgService.class);
            if (svc == null)
                ; // it should not happen
            else {
                ChatThread person = node.getChatThread();
                List<TelNode> nodes = person != null ? person.getNodes() : null;

                if (nodes != null && nodes.size() > 1) {
                    List<String> threadIds = new ArrayList<String>();
                    List<String> recipients = new ArrayList<String>();
                    for (TelNode tmp : nodes) {
                        threadIds.add(String.valueOf(tmp.threadId));
                        recipients.add(tmp.getAddress());
                    }
                    svc.setChatFilter(threadIds, recipients);
                } else {
                    svc.setChatPerson(node.threadId, node.getAddress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the screen for a recipient address. SmsHelper.obtainTelNode supplies the node, a
     * non-null sender overrides its name, and the node is registered with MsgService before the
     * intent is started. Body and send text are added only when non-null; the back-stack flag and
     * SIM id always are.
     */
    public static void gotoChatListActivity(final Context context, String recipient, String body, final String sender, final boolean backStack,
            final String sendText, final int simId) {
        final TelNode node = SmsHelper.obtainTelNode(recipient);
        if (sender != null) {
            node.name = sender;
        }
        setTalkingMan(node);

        Intent intent = new Intent();
        intent.setClass(context, ChatListActivity.class);
        Bundle args = new Bundle();
        if (body != null) {
            args.putString("sms_body", body);
        }
        args.putBoolean(Intent_BackStack, backStack);
        if (sendText != null) {
            args.putString(Intent_SendMsg, sendText);
        }
        args.putInt(Intent_SimId, simId);
        args.putParcelable(KEY_TEL_NODE, node);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * @return: 是否可以直接启动ChatListActivity
     */
    public static boolean gotoChatListActivity(Context context, int threadId, int highlightId) {
        // True only when MsgService is available and one of its nodes has the thread id; then the
        // screen is opened with that node and the highlight id. Otherwise nothing starts.
        boolean canJump = false;
        MsgService svc = ServiceLocator.getInstance().getService(MsgService.class);

        if (svc != null) {
            List<TelNode> tmpNodes = svc.getTelNodesSafe();
            TelNode targetNode = null;
            Bundle args = new Bundle();
            if (tmpNodes != null) {
                for (TelNode node : tmpNodes) {
                    if (node.threadId == threadId) {
                        args.putInt(Intent_HighlightMsgId, highlightId);
                        targetNode = node;
                        canJump = true;
                        break;
                    }
                }
            }
            if (targetNode != null) {
                gotoChatListActivity(context, targetNode, args);
            }
        }

        return canJump;
    }

    /**
     * A null node does nothing. A null bundle is replaced, and the node is added to the caller's
     * bundle, which is changed in place.
     */
    public static void gotoChatListActivity(Context context, TelNode node, Bundle args) {
        if (node != null) {
            setTalkingMan(node);

            Intent intent = new Intent();
            intent.setClass(context, ChatListActivity.class);
            if (args == null)
                args = new Bundle();
            args.putParcelable(KEY_TEL_NODE, node);
            intent.putExtras(args);
            context.startActivity(intent);
        }
    }

    /**
     * Reuses the open screen for a new intent. Without a TelNode extra, mTelNode keeps its old
     * value. The same thread only sends any pending text. A different thread saves the old draft
     * and reloads the screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Logger2.info(TAG, "onNewIntent");
        super.onNewIntent(intent);

        Parcelable telObj = intent.getParcelableExtra(KEY_TEL_NODE);
        if (telObj instanceof TelNode)
            mTelNode = (TelNode) telObj;
        // The old thread is kept to compare against and to save its draft before the screen
        // changes.
        ChatThread oldPerson = mChatPerson;

        if (mTelNode == null) {
            finish();
        } else {
            // The reply target and its label belong to the old thread, so they are cleared before
            // the new one is set up.
            hideReplyIndicator();
            mAddrReplyTo = null;
            mMainAddr = mTelNode.getAddress();

            Bundle state = intent.getExtras();
            if (state == null) {
                state = new Bundle();
            }
            // This local shadows the field, so the field keeps its onCreate value and doRefresh
            // still rebuilds with that value.
            boolean subChat = state.getBoolean(Intent_FromSubChatList, false);

            initChatPerson(mTelNode, subChat);

            mChatPerson.clearUnreadMarks();

            if (mChatPerson.sameNodesAs(oldPerson)) {
                String msgBody = state.getString(Intent_SendMsg);
                if (msgBody != null) {
                    sendMsg(mChatPerson.getPrimaryNode(), msgBody, state.getInt(Intent_SimId));
                }
            } else {
                // Must run before updateView: handleActivityStop reads the current input and list
                // state, which still belong to the old thread here.
                handleActivityStop(oldPerson);

                updateErrorStatus();

                updateView(state);

                // Cleared after updateView so the next setDraft or draft save starts from no
                // stored draft for the new thread.
                mDraftNode = null;

                appSearchAsync();

                ImagePicker.release();

                RecognitionCardHolder.resetWatermark();
            }
        }

    }

    /**
     * Resets the cached sender so the title and avatars are read again after the screen returns
     * from the background.
     */
    @Override
    public void onRestart() {
        Logger2.info(TAG, "onRestart");
        super.onRestart();
        mChatPerson.resetSender();
        setTitleName();
        mListView.updateAvatar();
    }

    @Override
    public void onResume() {
        Logger2.info(TAG, "onResume");
        super.onResume();
        hideSoftKeyboard();
        AppInfo.getInstance(this).setAppActiveAlive(1);
        mShown = true;
        mListView.redraw();
        // After 500 ms, MessageHandler checks the background and notifies ChatService with
        // "ChatListActivity_OnResume".
        mHandler.sendEmptyMessageDelayed(HANDLE_RESUME_CHATLIST, 500);
    }

    /**
     * Suggestion and quick-reply popups are closed when the screen leaves the foreground;
     * ImagePicker is released only when the activity is finishing.
     */
    @Override
    public void onPause() {
        Logger2.info(TAG, "onPause");
        super.onPause();
        if (mPopupSuggestion != null) {
            mPopupSuggestion.release(mMessageEdit);
        }
        if (mPopupQuickType != null && mPopupQuickType.isShowing()) {
            mPopupQuickType.dismiss();
        }
        mShown = false;
        if (isFinishing()) {
            ImagePicker.release();
        }

    }

    /**
     * Dismissed popups are set to null so showTitleBarPopupWindow creates a fresh title menu next
     * time.
     */
    @Override
    public void onStop() {
        Logger2.info(TAG, "onStop");
        super.onStop();
        mListView.reportStatistics();
        if (mTimer != null) {
            mTimer.cancel();
        }
        AdMarker.clear();
        if (mTitleBarPopWin != null && mTitleBarPopWin.isShowing()) {
            mTitleBarPopWin.dismiss();
            mTitleBarPopWin = null;
        }
        if (mPubSerivePopWin != null && mPubSerivePopWin.isShowing()) {
            mPubSerivePopWin.dismiss();
            mPubSerivePopWin = null;
        }
    }

    /**
     * Saves or deletes the draft before state is saved, which covers leaving the screen without
     * back or the title-bar back button.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger2.info(TAG, "onSaveInstanceState");
        handleActivityStop(mChatPerson);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger2.info(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Each cleanup block catches its own exceptions, so a failure dismissing the merge bars does
     * not skip unregistering the receivers.
     */
    @Override
    public void onDestroy() {
        Logger2.info(TAG, "onDestroy");
        try {
            if (mMsTitleBar != null) {
                mMsTitleBar.dismiss();
                mMsTitleBar = null;
            }
            if (mMsActionBar != null) {
                mMsActionBar.dismiss();
                mMsActionBar = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mReceivers != null) {
                for (BroadcastReceiver receiver : mReceivers) {
                    if (receiver != null)
                        unregisterReceiver(receiver);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger2.info(TAG, "onTrimMemory: " + level);
    }

    public void deleteMsg(int pos) {
        // if error status, add fail count
        if (!(pos >= 0 && pos < mListView.itemCount()))
            return;
        // A flagged item goes through cancelToDo before deletion.
        if (mListView.isItemFlagged(pos)) {
            cancelToDo(pos);
        }

        try {
            MergedMsgNode mn = (MergedMsgNode) mListView.getItem(pos);

            // The failed-message count is read from the provider and stored on the node before the
            // row is removed.
            TelNode node = mChatPerson.findNodeById(mn.threadId);
            int errorCnt = fetchErrorCnt(mn.threadId);
            node.setErrorCount(errorCnt);

            mn.refreshNodes(false);

            mListView.removeItem(pos);

            // In special threads the split marker just above the deleted row goes with it.
            if (mChatPerson.isSpecial() && pos > 0) {
                mListView.removeSplitMarker(pos - 1);
            }
            // Deleting a failed message also lowers the node's error count by one.
            if (mn.status == TextBasedSmsColumns.MESSAGE_TYPE_FAILED && node != null) {// Remove one failed.
                node.reduceErrorCode(1);
            }
            mListView.redraw();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts rows of the sms provider with type 5 (TextBasedSmsColumns.MESSAGE_TYPE_FAILED) for
     * the thread. Returns 0 when the cursor is null or empty or the query throws, and the cursor
     * is always closed.
     */
    private int fetchErrorCnt(int threadId) {
        int errorCount = 0;
        Cursor cursor = null;
        try {
            final String filterSql = "type=5 and thread_id=?";
            final String[] projection = {"count(*)"};
            cursor = getContentResolver().query(Uri.parse("content://sms/"), projection, filterSql, new String[] { "" + threadId }, null);

            if (cursor != null && cursor.moveToNext()) {
                errorCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return errorCount;
    }

    /**
     * Opens the compose screen with the message text, then may show the stranger hint through
     * toastUser.
     */
    public void forwardMsg(int pos) {
        String body = mListView.getTextAt(pos);
        CreatMsgActivity.launch(this, body);
        toastUser();
    }

    void copyOnCxtMenu(int pos) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(mListView.getTextAt(pos));
        handlePostCopy();
    }

    /**
     * When the menu bar is up, the sender bar slides back in before the copy toast shows.
     * mMoreModeFlag is not changed here.
     */
    private void handlePostCopy() {
        // set the buttom state to default state for copy button
        if (mSenderLayout.getVisibility() == View.GONE) {
            mPubNumLayout.setVisibility(View.GONE);
            mSenderLayout.setVisibility(View.VISIBLE);
            mSenderLayout.startAnimation(ChatUiHelper.createSlideAnimation(true, new AnimationEndListener() {

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            }));
        }

        Context context = mSenderLayout.getContext();
        Toast.makeText(context, "已复制到剪切板", Toast.LENGTH_LONG).show();
    }

    /**
     * Only plain-body messages (bodyType 0) are saved, with the node's type, thread, name, address
     * and the message status.
     */
    public void storeMsg(int pos) {
        MergedMsgNode node = (MergedMsgNode) mListView.getItem(pos);
        if (node.bodyType == 0) {
            TelNode phoneNode = mChatPerson.findNodeById(node.threadId);
            node.saveNodes(phoneNode.type, phoneNode.threadId, phoneNode.getDisplayName(), phoneNode.getFormattedAddress(), node.status);
        }
    }

    private void cancelToDo(int pos) {
    }

    /**
     * Puts the list into merge mode and lays an overlay title bar at the real title bar's screen
     * y. The confirm button exits and saves, and the exit button asks first when a merge result
     * exists.
     */
    void enterMergeMode() {
        mListView.enterMergeMode();
        int[] location = new int[2];
        mTitleBar.getLocationOnScreen(location);
        mMsTitleBar = new MergeSplitTitleBar(this, mTitleBar.getWidth(), mTitleBar.getHeight());
        mMsTitleBar.showAtLocation(mTitleBar, Gravity.NO_GRAVITY, 0, location[1]);

        mMergeSplitModeLayout.findViewById(R.id.chatlist_bottom_confrim_mergesplit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doExitMergeSplitMode(true);
            }
        });

        mMergeSplitModeLayout.findViewById(R.id.chatlist_bottom_exit_mergesplit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListView.hasMergeResult()) {
                    askUser_ExitMergeSplitMode();
                } else {
                    doExitMergeSplitMode(false);
                }
            }
        });
        // Hides whichever bottom bar is in use; doExitMergeSplitMode restores the same one.
        if (mMoreModeFlag) {
            mPubNumLayout.setVisibility(View.GONE);
            mMergeSplitModeLayout.setVisibility(View.VISIBLE);
        } else {
            mSenderLayout.setVisibility(View.GONE);
            mMergeSplitModeLayout.setVisibility(View.VISIBLE);
        }
        fixChatListLayout();
    }

    /**
     * The controller is given the bottom bar now in use so it can hide it during batch mode.
     */
    void enterBatchOpsMode(int pos) {
        if (mMoreModeFlag) {
            mBatchOpsMode = new BatchBarController(mTitleBar, mListView, mPubNumLayout, mBatchModeLayout);
        } else {
            mBatchOpsMode = new BatchBarController(mTitleBar, mListView, mSenderLayout, mBatchModeLayout);
        }

        // Multi-line input is parked as the controller's title and the field is cleared; onAction
        // below puts it back. Single-line text stays in the field.
        if (mMessageEdit.getLineCount() > 1) {
            mBatchOpsMode.setTitle(mMessageEdit.getText().toString());
            mMessageEdit.setText("");
        }
        setCancleBtnVisible(true);

        mBatchOpsMode.enterBatchMode(this, getSupportFragmentManager(), new ChatListCallbacks.ActionListener() {

            // Runs when batch mode ends. It restores parked text and the title, drops the
            // controller, shows the dual-SIM buttons again when both SIMs are ready, and puts the
            // title and back button back.
            @Override
            public void onAction() {
                String text = mBatchOpsMode.getTitle();
                if (text != null) {
                    mMessageEdit.setText(text);
                }

                setTitleName();
                mBatchOpsMode = null;
                if (mBothSimReady) {
                    View dualSim = mSenderLayout.findViewById(R.id.chatlist_dualsim_container);
                    dualSim.setVisibility(View.VISIBLE);
                }
                mListView.redraw();
                setCancleBtnVisible(false);
            }
        }, pos);
        // The group details button stays hidden while batch mode is on; exitBatchOpsMode brings it
        // back.
        if (mChatPerson.isTravel()) {
            if (mGroupClickBtn == null) {
                mGroupClickBtn = findViewById(R.id.titlebar_btn_group);
            }
            mGroupClickBtn.setVisibility(View.GONE);
        }
        fixChatListLayout();
    }

    private void exitBatchOpsMode() {
        mBatchOpsMode.exitBatchMode();
        if (mChatPerson.isTravel()) {
            if (mGroupClickBtn == null) {
                mGroupClickBtn = findViewById(R.id.titlebar_btn_group);
            }
            // exitBatchMode refuses while deleting or loading; the button comes back only once out.
            mGroupClickBtn.setVisibility(inBatchOpsMode() ? View.GONE : View.VISIBLE);
        }
        fixChatListLayout();
    }

    /**
     * The cancel button takes the place of both the title and the back button, so exactly one of
     * the two sets is visible.
     */
    private void setCancleBtnVisible(boolean isVisible) {
        mCancelBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mTitleTxt.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        mBtnBack.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    boolean inBatchOpsMode() {
        return mBatchOpsMode != null && mBatchOpsMode.isActive();
    }

    /**
     * Not cancelable, so the user must choose. The positive button discards the merge (save false)
     * and the negative one keeps it (save true).
     */
    private void askUser_ExitMergeSplitMode() {
        final ConfirmDialog dlg = new ConfirmDialog(this, "是否放弃此次操作？");
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setPositiveText("");
        dlg.setNegativeText("");
        dlg.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doExitMergeSplitMode(false);
                dlg.dismiss();
            }
        });
        dlg.setNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doExitMergeSplitMode(true);
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * The check and the list's exitMergeMode run on an AsyncTask thread, and the bar swap and
     * cancelMerge run after on the UI thread.
     */
    private void doExitMergeSplitMode(final boolean save) {
        mBtnBack.setVisibility(View.VISIBLE);
        if (mMsTitleBar != null) {
            mMsTitleBar.dismiss();
            mMsTitleBar = null;
        }
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean moved = false;
                // The stranger hint is decided before exitMergeMode runs, and only when saving a
                // real merge result.
                if (save && mListView.hasMergeResult() && toastNeed())
                    moved = true;
                mListView.exitMergeMode(save);
                return moved;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (mMoreModeFlag) {
                    mPubNumLayout.setVisibility(View.VISIBLE);
                    mMergeSplitModeLayout.setVisibility(View.GONE);
                } else {
                    mSenderLayout.setVisibility(View.VISIBLE);
                    mMergeSplitModeLayout.setVisibility(View.GONE);
                }
                mListView.cancelMerge();

                if (result)
                    Toast.makeText(ChatListActivity.this, R.string.main_strangers_move_hint_text, Toast.LENGTH_SHORT).show();
            }

        }.execute();
    }

    void splitNode(int pos) {
        mListView.splitMergedNode(pos);
        mListView.redraw();
    }

    /**
     * Dispatches taps: avatars open a contact menu outside merge and batch modes; back exits batch
     * mode or leaves; the send buttons send; reply-chooser items set the reply target; the change
     * button opens the chooser.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.chatlist_mmsitem_avatar:
            case R.id.chat_icon: {
                if (!mListView.isMergeMode() && !inBatchOpsMode()) {
                    hideSoftKeyboard();
                    MsgNode node = (MsgNode) v.getTag();
                    ChatUiHelper.showContactMenu(this, v, mChatPerson.findNodeById(node.threadId), null);
                    KpiManager.removeKpiAsync("");
                }
            }

                break;
            case R.id.titlebar_btn_more:
                KpiManager.removeKpiAsync("");
                showTitleBarPopupWindow();
                break;
            case R.id.chatlist_back_exit:
                if (inBatchOpsMode()) {
                    exitBatchOpsMode();
                    return;
                }
                // Leaving the screen: save or delete the draft, push node states to ChatService,
                // clear the open conversation in MsgService, hide the keyboard, then finish with a
                // slide.
                handleActivityStop(mChatPerson);

                updateErrorStatus();

                cancelTalking();
                if (mMessageEdit != null) {
                    KeyboardUtil.hideKeyboard(this, mMessageEdit);
                }
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;

            case R.id.chatlist_send_ly:
            case R.id.chatlist_sender_sim1:
            case R.id.chatlist_sender_sim2:
                // Read before sending because actionAfterSending clears the field, and doStatistic
                // needs the same text afterwards.
                String msg = mMessageEdit.getText().toString();
                int simId = 0;
                if (id == R.id.chatlist_sender_sim1) {
                    simId = 1;
                } else if (id == R.id.chatlist_sender_sim2) {
                    simId = 2;
                }
                // The plain send button gives slot 0, which is then replaced by the slot
                // DualSimUtil reports as ready.
                if (simId == 0) {
                    simId = DualSimUtil.getReadySlot(this);
                }

                if (mChatPerson.isTravel()) {
                    sendMsg(mChatPerson.getPrimaryNode(), msg, simId);
                } else {
                    // Non-group sends go to the node matching the chosen reply address.
                    TelNode node = mChatPerson.findNodeByAddress(mAddrReplyTo);
                    sendMsg(node, msg, simId);
                }
                doStatistic(msg, simId);
                break;

            case R.id.item_change_reply_number_root:
                View chooser = findViewById(R.id.chat_change_reply_number);
                chooser.startAnimation(ChatUiHelper.createToggleAnimation(false));
                chooser.setVisibility(View.GONE);
                // The chooser row's tag holds the address to reply to.
                mAddrReplyTo = (String) v.getTag();
                View replyLabel = findViewById(R.id.chat_reply_indicator);
                TextView text = (TextView) replyLabel.findViewById(R.id.chat_reply_num);
                text.setText(mAddrReplyTo);

                // confClient is true only when the newest message came from the chosen address.
                boolean confClient = true;
                MergedMsgNode lastNode = mListView.getLastMergedNode();
                if (lastNode == null || !lastNode.address.equals(mAddrReplyTo)) {
                    confClient = false;
                }
                TextView latching = (TextView) replyLabel.findViewById(R.id.chat_reply_param);
                ChatUiHelper.setReplyParam(latching, mAddrReplyTo, confClient);
                showSoftKeyboard();
                break;

            // The keyboard is hidden first, and the chooser is shown 100 ms later through the
            // handler, with arg1 giving the chooser view id.
            case R.id.chat_reply_change:
                hideSoftKeyboard();
                Message chooseMsg = mHandler.obtainMessage(HANDLE_SHOW_REPLY_CHOOSER);
                chooseMsg.arg1 = R.id.chat_change_reply_number;
                mHandler.sendMessageDelayed(chooseMsg, 100);
                KpiManager.removeKpiAsyncWithContext(v.getContext(), "");
                break;
        }
    }

    /**
     * Group threads only: each recipient becomes a known TelNode or one built from the address,
     * and the list goes to ChatInfoActivity with the current node under "KEY_TEL_NODE2".
     */
    private void doXiangqingClick() {
        MsgService svc = ServiceLocator.getInstance().getService(MsgService.class);
        if (mChatPerson.isTravel()) {
            ArrayList<TelNode> mItems = new ArrayList<TelNode>();
            List<RecipNode> nodes = mChatPerson.getRecipNodes();
            for (RecipNode node : nodes) {
                TelNode tempNode = svc.findTelNodeByAddress(node.address);
                mItems.add(tempNode == null ? TelNode.fromAddress(node.address) : tempNode);
            }

            Intent intent = new Intent();
            intent.setClass(this, ChatInfoActivity.class);
            intent.putExtra("KEY_TEL_NODE2", mTelNode);
            intent.putParcelableArrayListExtra(KEY_TEL_NODE, mItems);
            startActivity(intent);
        }

    }

    /**
     * Toggles the title menu. The popup is created once and reused, but its items are rebuilt on
     * each show: call always, copy and blacklist for threads neither special nor group, and
     * add-contact and mark only when hasUnreadNode is false.
     */
    @SuppressLint({"InflateParams", "RtlHardcoded"})
    private void showTitleBarPopupWindow() {

        if (mTitleBarPopWin != null && mTitleBarPopWin.isShowing()) {
            mTitleBarPopWin.dismiss();
        } else {
            if (mTitleBarPopWin == null) {
                mTitleBarPopWin = new TitleBarPopup(mTitleBar);
            }

            List<String> texts = new ArrayList<String>();
            List<Integer> iconIds = new ArrayList<Integer>();
            List<View.OnClickListener> clickListeners = new ArrayList<View.OnClickListener>();

            View.OnClickListener l_call = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toastUser();
                    KpiManager.removeKpiAsyncWithContext(ChatListActivity.this, "");
                    // The call time is stored against the primary thread before dialing.
                    SmsDatabaseHelper.getInstance(ChatListActivity.this).saveThreadAddonTime(mChatPerson.getPrimaryId(),
                            System.currentTimeMillis(), MsgAction.OutGoingCall);
                    DialUtil.dial(ChatListActivity.this, mChatPerson.getPrimaryAddress(), v);
                }
            };

            texts.add("呼叫");
            iconIds.add(R.drawable.chatlist_call);
            clickListeners.add(l_call);
            if (!mChatPerson.isSpecial() && !mChatPerson.isTravel()) {

                View.OnClickListener copyListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardManager.setText(mChatPerson.getPrimaryAddress());
                        Toast.makeText(v.getContext(), "已复制号码到剪切板", Toast.LENGTH_LONG).show();
                    }
                };

                texts.add("复制号码");
                iconIds.add(R.drawable.chatlist_titlebar_menuitem_copynum);
                clickListeners.add(copyListener);

                View.OnClickListener l_add_blacklist = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Adding to the blacklist needs a confirm; only onConfirm acts.
                        com.evrovan.valdatra.app.ui.widget.ConfirmDialog dialog = new com.evrovan.valdatra.app.ui.widget.ConfirmDialog(mWidgetMore);
                        dialog.show("把此号码加入黑名单？", "确定", "",
                                new com.evrovan.valdatra.app.ui.widget.ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm(View view) {
                                        insert2BlackList();
                                    }

                                    @Override
                                    public void onCancel(View view) {
                                    }
                                });
                    }
                };
                texts.add("加入黑名单");
                iconIds.add(R.drawable.action_bar_add_blacklist);
                clickListeners.add(l_add_blacklist);

                if (!mChatPerson.hasUnreadNode()) {
                    View.OnClickListener l_create_contact = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String[] methods = new String[] { "sms_create", "sms_save" };
                            ChatUiHelper.showContactMenu(ChatListActivity.this, v, mChatPerson.getPrimaryNode(), methods);
                        }
                    };
                    texts.add("添加联系人");
                    iconIds.add(R.drawable.action_bar_add_contacts);
                    clickListeners.add(l_create_contact);
                }
                if (!mChatPerson.hasUnreadNode()) {
                    View.OnClickListener markListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markTheNumber();
                        }
                    };
                    texts.add("标记");
                    iconIds.add(R.drawable.more_icon_mark);
                    clickListeners.add(markListener);
                }
            }
            mTitleBarPopWin.clearItems();
            mTitleBarPopWin.addItems(texts, iconIds, clickListeners);
            mTitleBarPopWin.showBelowAnchor();
        }
    }

    /**
     * Only RESULT_OK with data is handled. An update result has the form "A__#__B": updateContact
     * gets A and B plus the primary address, and the title becomes A. A new contact uses the whole
     * string. An exception skips the toast and the title change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQ_ADD_CONTACTS:
                    String title = data.getStringExtra("key_add_contacts_result");
                    boolean isUpdate = data.getBooleanExtra("key_add_contacts_result_is_update", false);
                    if (!TextUtils.isEmpty(title)) {
                        try {
                            if (isUpdate) {
                                String[] updateInfo = title.split("__#__");
                                ContactSaver.updateContact(this, updateInfo[0], updateInfo[1], mChatPerson.getPrimaryAddress());
                                title = updateInfo[0];
                            } else {
                                ContactSaver.saveContact(this, title, mChatPerson.getPrimaryAddress());
                            }
                            ToastManager.getInstance().show("");
                            setTitleName(title);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Checks the same conditions as the menu entry again before saving a BlacklistEntry for the
     * primary address with the current time.
     */
    private void insert2BlackList() {
        if (!mChatPerson.hasUnreadNode() && !mChatPerson.isSpecial() && !mChatPerson.isTravel()) {
            PhoneFilterApi mPhoneFilter = ServiceLocator.getInstance().getService(PhoneFilterApi.class);
            mPhoneFilter.save(new BlacklistEntry(mChatPerson.getPrimaryAddress(), "", "", 3, System
                    .currentTimeMillis(), "number"));
            ToastManager.getInstance().show("已加入黑名单");
        }
    }

    /**
     * Opens MiniMarkActivity for the primary address, passing the existing call-log tag when one
     * is found, then records an event through getFlurry. Empty addresses do nothing.
     */
    private void markTheNumber() {
        if (!TextUtils.isEmpty(mChatPerson.getPrimaryAddress())) {
            Intent intent = new Intent(this, MiniMarkActivity.class);
            intent.putExtra("data_number", mChatPerson.getPrimaryAddress());
            intent.putExtra("mark_source", 0);
            intent.putExtra("mark_source_ex", 3);
            CallLogGroup mNumberInfo = ServiceLocator.getInstance().getService(CallLogManager.class)
                    .findGroup(PhoneCallHelper2.getTelephonyService().lookupByNumber(mChatPerson.getPrimaryAddress()));
            if (mNumberInfo != null) {
                intent.putExtra("mark_tag", mNumberInfo.getTag());
            }
            startActivity(intent);
            getFlurry().recordSourceEvent("用户标记_用户标记开始", "");
        }
    }

    private FlurryReporter2 getFlurry() {
        return ServiceLocator.getInstance().getService(FlurryReporter2.class);
    }

    /**
     * Plain-body messages only. The display name is the node's contact name in groups, else the
     * sender name or joined addresses. When the list holds at most one plain message the row is
     * updated in place; otherwise the old row can be removed and the body sent again. Both paths
     * clear the input through actionAfterSending.
     */
    @Override
    public void resendMsg(MergedMsgNode reuseNode, int pos, boolean remove) {
        if (reuseNode.bodyType == 0) {
            String msgAddr;
            if (mChatPerson.isTravel()) {
                msgAddr = reuseNode.contactName;
            } else {
                msgAddr = mChatPerson.getSenderName();
                if (TextUtils.isEmpty(msgAddr))
                    msgAddr = mChatPerson.joinAddresses(AddrMaxLen);
            }
            TelNode node = mChatPerson.findNodeById(reuseNode.threadId);
            if (mListView.getPlainCount() <= 1) {
                reuseNode.contactName = msgAddr;
                SmsHelper.updateMsgNode(reuseNode);
            } else {
                if (remove) {
                    deleteMsg(pos);
                }
                sendMsgToSingle(node, msgAddr, reuseNode.address, reuseNode.body, reuseNode.simId);
            }
            actionAfterSending(node, reuseNode.body);
        }
    }

    /**
     * Sends to an address that may have no node in this thread. It reuses a cached node or builds
     * one named by PubNumRecognizer, falling back to the address. It stores an outbox row through
     * MsgDb and tells SmsHelper about it; the list here is not changed.
     */
    private void sendMsgForPubRecognize(String body, String addr, int simid) {
        Logger2.info(TAG, "sendMsgForPubRecognize body=" + body + " addr=" + addr);
        TelNode node = SmsHelper.findNodeByAddress(addr);
        if (node == null) {
            node = new TelNode();
            node.name = PubNumRecognizer.getInstance().pubRecognize(addr);
            if (node.name == null) {
                node.name = addr;
            }
        }

        MsgNode msgNode = new MsgNode();
        // A thread id is looked up or allocated for the address before the row is saved.
        msgNode.threadId = MsgDb.getThreadIdByRecipient(addr);
        msgNode.mark = -1;
        msgNode.bodyType = 0;
        msgNode.folder = 1;
        msgNode.subType = -1;
        msgNode.status = TextBasedSmsColumns.MESSAGE_TYPE_OUTBOX;
        msgNode.address = addr;
        msgNode.body = body;
        msgNode.date = System.currentTimeMillis();
        msgNode.simId = simid;
        msgNode.contactName = node.name;
        msgNode.msgId = MsgDb.saveSms(msgNode.threadId, msgNode.address, body, msgNode.date, msgNode.status, msgNode.folder, msgNode.simId);

        SmsHelper.deleteNode(node);
        SmsHelper.updateMsgNode(msgNode);
    }

    /**
     * Sends to the node whose address the screen opened with.
     */
    void sendMsgOnFirstLoading(String body, int simid) {
        Logger2.info(TAG, "sendMsgOnFirstLoading body=" + body);
        TelNode node = mChatPerson.findNodeByAddress(mMainAddr);
        sendMsg(node, body, simid);
    }

    /**
     * Empty bodies are ignored after the suggestion popup closes. Group threads write one outbox
     * row per recipient and show them as one merged item. Other threads go through
     * sendMsgToSingle. actionAfterSending runs for both.
     */
    private void sendMsg(TelNode node, String body, int simid) {
        Logger2.info(TAG, "sendMsg body=" + body);
        if (mPopupSuggestion != null && mPopupSuggestion.isShowing()) {
            mPopupSuggestion.dismiss();
        }
        if (TextUtils.isEmpty(body))
            return;
        if (mChatPerson.isTravel()) {
            List<String> recipients = new ArrayList<String>();
            // All addresses are checked before any row is written. The first invalid one shows a
            // toast and aborts the whole send.
            for (RecipNode rNode : mChatPerson.getRecipNodes()) {
                if (ChatUiHelper.isValidAddress(rNode.address))
                    recipients.add(rNode.address);
                else {
                    Toast.makeText(this, rNode.address + "", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // A thread with no id yet gets one from all recipients, and the cached node is dropped
            // from SmsHelper.
            if (node.threadId <= 0) {
                node.threadId = MsgDb.getThreadIdByRecipients(recipients);
                SmsHelper.deleteNode(node);
            }
            List<MsgNode> msgNodes = new ArrayList<MsgNode>();
            MergedMsgNode mergedMsgNode = null;
            for (RecipNode rNode : mChatPerson.getRecipNodes()) {
                MsgNode msgNode = new MsgNode();
                msgNode.threadId = node.threadId;
                msgNode.address = rNode.address;
                if (rNode.name == null) {
                    msgNode.contactName = rNode.address;
                } else {
                    msgNode.contactName = rNode.name;
                }
                msgNode.mark = -1;
                msgNode.bodyType = 0;
                msgNode.folder = 1;
                msgNode.subType = -1;
                msgNode.status = TextBasedSmsColumns.MESSAGE_TYPE_OUTBOX;
                msgNode.body = body;
                msgNode.date = System.currentTimeMillis();
                msgNode.simId = simid;
                msgNode.msgId = MsgDb.saveSms(msgNode.threadId, msgNode.address, body, msgNode.date, msgNode.status, msgNode.folder, msgNode.simId);

                msgNodes.add(msgNode);
                // msgCount grows once per recipient, so a send to three people adds 3.
                ++node.msgCount;
                // The first row starts the merged item and later rows join it, so the list shows
                // one entry per group send.
                if (mergedMsgNode == null) {
                    mergedMsgNode = new MergedMsgNode(msgNode, false, true);
                } else {
                    mergedMsgNode.addNode(msgNode, false);
                }
            }
            if (node.msgNodes == null) {
                node.msgNodes = new ArrayList<MsgNode>();
            }
            node.msgNodes.addAll(msgNodes);
            mListView.appendNode(mergedMsgNode);

            SmsHelper.updateMsgNodes(msgNodes);
        } else {
            String recipient = mChatPerson.getSenderName();
            sendMsgToSingle(node, recipient, node.getAddress(), body, simid);
        }
        actionAfterSending(node, body);
    }

    /**
     * When the newest message is incoming, the pair of incoming and sent text is logged for quick
     * replies. An invalid address only shows a toast. Otherwise ChatUiHelper sends it, and group
     * threads append the row as a message rather than as a merged item.
     */
    private void sendMsgToSingle(TelNode node, String msgAddr, String addr, String body, int simid) {
        MergedMsgNode lastReceived = getLastBody();
        if (lastReceived != null) {
            QuickTypeHelper.saveQuickSendLog(addr, lastReceived.body, body);
        }
        Logger2.info(TAG, "sendMsgToSingle body=" + body);
        if (ChatUiHelper.isValidAddress(addr)) {
            toastUser();
            MsgNode msgNode = ChatUiHelper.sendSms(this, node, body, addr, msgAddr, simid);
            if (mChatPerson.isTravel())
                mListView.appendMessage(msgNode);
            else
                mListView.appendNode(new MergedMsgNode(msgNode, false));
        } else {
            Toast.makeText(this, addr + "", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs after every send. It clears the input, scrolls after 600 ms, deletes the stored draft
     * in the background, and updates the node's summary fields to a sent message with a reply flag
     * before recording the reply time.
     */
    private void actionAfterSending(TelNode node, String body) {
        hideReplyIndicator();
        mMessageEdit.setText("");
        mHandler.sendEmptyMessageDelayed(HANDLE_MSG_SENT, 600);

        dbDeleteDraft(node.threadId);
        node.draftId = 0;
        mDraftNode = null;

        node.body = body;
        node.date = System.currentTimeMillis();
        node.status = TextBasedSmsColumns.MESSAGE_TYPE_SENT;
        node.replyFlag = 1;

        SmsDatabaseHelper.getInstance(this).saveThreadAddonTime(node.threadId, node.date, MsgAction.Reply);
    }

    /**
     * Runs on a plain new Thread: the SmsHelper node cache is cleared, then draft rows for the
     * thread are deleted.
     */
    public void dbDeleteDraft(final int threadid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SmsHelper.clearNodes();
                MsgDb.deleteDraftByThread(threadid);
            }
        }).start();
    }

    /**
     * Marks the message with folder 1, updates the thread node's summary fields when the node
     * belongs here, and adds it to the list. A quick reply is requested only while the input is
     * empty.
     */
    public void addNewRecipMsg(MsgNode msgNode) {
        msgNode.folder = 1;
        TelNode tNode = mChatPerson.findNodeById(msgNode.threadId);
        if (tNode != null) {
            tNode.body = msgNode.body;
            tNode.date = msgNode.date;
            tNode.status = msgNode.status;
        }
        mListView.addNewNode(new MergedMsgNode(msgNode, false));

        if (mMessageEdit.getText().length() == 0) {
            QuickTypeHelper.getInstance().sendReplyRequest(msgNode, this);
        }
    }

    /**
     * Ignored unless the message's thread is part of the conversation on screen.
     */
    public void updateMsgBox(MsgNode node) {
        Logger2.info(TAG, "updateMsgBox, " + node.status + ", msg id: " + node.msgId);
        if (mChatPerson.findNodeById(node.threadId) != null) {
            mListView.applyNewMessage(node);
        }
    }

    /**
     * mDraftNode is kept even when the field is not filled, so the stop path compares later input
     * against the stored draft.
     */
    void setDraft(MsgNode draft) {
        mDraftNode = draft;
        // The draft fills only an empty field: a reload (a contact changed) keeps the text being typed.
        if ((mSmsBody == null) && mDraftNode != null && mDraftNode.body != null && mMessageEdit.length() == 0) {
            mMessageEdit.setText(mDraftNode.body);
            mMessageEdit.setSelection(mDraftNode.body.length());
        }
    }

    /**
     * Tells MsgService no conversation is open, the reverse of setTalkingMan.
     */
    private void cancelTalking() {
        MsgService msgService = ServiceLocator.getInstance().getService(MsgService.class);
        msgService.setChatPerson(-1, null);
    }

    /**
     * Back is handled in this order: leave merge mode, leave batch mode, close the title menu,
     * stop a train-ticket load, and finally leave the screen as the back button does. Menu toggles
     * the title menu and is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mListView.isMergeMode()) {
                if (mListView.hasMergeResult()) {
                    askUser_ExitMergeSplitMode();
                } else {
                    doExitMergeSplitMode(false);
                }
                return true;
            }
            if (inBatchOpsMode()) {
                exitBatchOpsMode();
                return true;
            }
            if (mTitleBarPopWin != null && mTitleBarPopWin.isShowing()) {
                mTitleBarPopWin.dismiss();
            } else {
                if (!mListView.isTrainLoading()) {
                    handleActivityStop(mChatPerson);

                    updateErrorStatus();

                    cancelTalking();
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    return true;
                }
                mListView.dismissTrainLoading();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mTitleBarPopWin != null && mTitleBarPopWin.isShowing()) {
                mTitleBarPopWin.dismiss();
            } else {
                showTitleBarPopupWindow();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    boolean getToDoFlag(int pos) {
        return mListView.isItemFlagged(pos);
    }

    /**
     * Runs only once the first load is done and for threads that are not special; the primary node
     * of the given thread takes the draft.
     */
    private void handleActivityStop(ChatThread oldChatPerson) {
        if (mMessageEdit != null && mMessageEdit.getText() != null && mListView.isFirstLoadDone() && !oldChatPerson.isSpecial()) {
            handleTelNodeOnActivityStop(oldChatPerson.getPrimaryNode());
        }
    }

    /**
     * An empty input deletes any draft, and the node's summary body falls back to the last merged
     * message or "". A non-empty input is saved only when no draft is stored or its text changed.
     */
    private void handleTelNodeOnActivityStop(final TelNode node) {
        String msg = mMessageEdit.getText().toString();
        if (TextUtils.isEmpty(msg)) {
            dbDeleteDraft(node.threadId);
            mDraftNode = null;
            node.draftId = 0;
            MsgNode lastNode = mListView.findMergedNodeByKind(node.threadId);
            node.body = (lastNode == null ? "" : lastNode.body);
        } else {
            boolean update = false;
            if (mDraftNode == null) {
                mDraftNode = new MsgNode();
                mDraftNode.threadId = node.threadId;
                mDraftNode.body = msg;
                update = true;
            } else if (!mDraftNode.body.equals(msg))
                update = true;
            if (update) {
                doSaveDraft(node, msg);
            }
        }
    }

    /**
     * Stores the draft and marks the node as a draft with the text and current time; an empty
     * address returns before any change. A thread with no id or an empty list first gets a thread
     * id and its cached node is dropped. A positive draft id counts as success.
     */
    private void doSaveDraft(TelNode node, String msg) {
        String addr = node.getAddress();
        if (TextUtils.isEmpty(addr))
            return;

        node.status = TextBasedSmsColumns.MESSAGE_TYPE_DRAFT;
        node.body = msg;
        node.date = System.currentTimeMillis();

        boolean change = node.threadId <= 0 || !mListView.hasMergedItems();

        if (node.isGroup()) {
            List<String> recipients;
            if (change) {
                recipients = new ArrayList<String>();
                for (RecipNode rNode : node.recipNodes) {
                    recipients.add(rNode.address);
                }
                node.threadId = MsgDb.getThreadIdByRecipients(recipients);
                SmsHelper.deleteNode(node);
            }
            node.draftId = SmsHelper.recordMessage(node.threadId, node.getAddress(), msg, node.date);
        } else {
            if (change) {
                node.threadId = MsgDb.getThreadIdByRecipient(node.getAddress());
                // mDraftNode is non-null here because handleTelNodeOnActivityStop creates it
                // before calling.
                mDraftNode.threadId = node.threadId;
                SmsHelper.deleteNode(node);
            }
            node.draftId = SmsHelper.recordMessage(node.threadId, addr, msg, node.date);
        }
        if (node.draftId > 0) {
            mDraftNode.msgId = node.draftId;
            Toast.makeText(this, "信息已存为草稿", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }
    }

    // popmenu
    private final String[] mMenuItemLongClick = new String[] { "删除", "转发", "复制", "批量删除" };
    /**
     * onItemLongClick matches actions by index in these arrays, so the order of both sets of
     * labels matters. It also has a branch for a third forward entry, taken only if this array
     * grows past two.
     */
    private final String[] mMenuItemForward = new String[] { "微信转发", "短信转发" };

    /**
     * While the keyboard is up, a long press only hides it, and the next long press opens the
     * menu.
     */
    @Override
    public void showPopMenu(ThreadItemHolder holder) {
        if (mKeyboardHelper.isKeyboardVisible()) {
            hideSoftKeyboard();
        } else {
            mTagInfoLastClick = holder;
            mThreadIdLastClick = mChatPerson.getPrimaryId();
            mPopMenu = new PopMenu(mMessageEdit);
            mPopMenu.show(null, mMenuItemLongClick, new PopMenu.PopMenuItemListener() {
                @Override
                public void onMenuItemClick(View v, String action) {
                    onItemLongClick(action);
                }
            });
        }
    }

    /**
     * The top menu's four entries delete, open the forward submenu, copy or start batch mode at
     * the pressed position. The forward entries copy the body through ClipboardHelper or open the
     * compose screen and record the forward time.
     */
    private void onItemLongClick(String action) {
        if (mTagInfoLastClick == null)
            return;
        if (mMenuItemLongClick[0].equalsIgnoreCase(action)) {
            deleteMsg(mTagInfoLastClick.position);
        } else if (mMenuItemLongClick[1].equalsIgnoreCase(action)) {
            mPopMenu = new PopMenu(mSendingCharCount);
            mPopMenu.show("", mMenuItemForward, new PopMenu.PopMenuItemListener() {
                @Override
                public void onMenuItemClick(View v, String action) {
                    onItemLongClick(action);
                }
            });
        } else if (mMenuItemLongClick[2].equalsIgnoreCase(action)) {
            copyOnCxtMenu(mTagInfoLastClick.position);
        } else if (mMenuItemLongClick[3].equalsIgnoreCase(action)) {
            enterBatchOpsMode(mTagInfoLastClick.position);
        } else if (mMenuItemForward[0].equalsIgnoreCase(action) && mTagInfoLastClick.node != null) {
            Context ctx = SmsHelper.getAppContext();
            ClipboardHelper mClipboardHelper = new ClipboardHelper(ctx);
            mClipboardHelper.copy(mTagInfoLastClick.node.body);
        } else if (mMenuItemForward[1].equalsIgnoreCase(action)) {
            forwardMsg(mTagInfoLastClick.position);
            SmsDatabaseHelper.getInstance(this).saveThreadAddonTime(mThreadIdLastClick, System.currentTimeMillis(), MsgAction.Forward);
        } else if (mMenuItemForward.length > 2 && mMenuItemForward[2].equalsIgnoreCase(action)
                && mTagInfoLastClick.node != null) {
            Context ctx = SmsHelper.getAppContext();
            // The share intent is limited to one package and is started through a chooser only
            // when something resolves it.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setPackage("com.tencent.mobileqq");
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, mTagInfoLastClick.node.body);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<ResolveInfo> info = ctx.getPackageManager().queryIntentActivities(intent, Integer.MAX_VALUE);
            if (info != null && info.size() > 0) {
                startActivity(Intent.createChooser(intent, ""));
            }
        }
    }

    /**
     * Unread counts are recounted, then the nodes are copied into an ArrayList because
     * putParcelableArrayListExtra needs one, and sent to ChatService.
     */
    private void updateErrorStatus() {
        mChatPerson.recountUnread();

        ArrayList<TelNode> arrayLists = new ArrayList<TelNode>(mChatPerson.getNodes());
        Intent intent = new Intent(this, ChatService.class);
        intent.setAction("UpdateErrorStatus_OnExit");
        intent.putParcelableArrayListExtra("TelNodeList", arrayLists);
        this.startService(intent);
    }

    /**
     * True only for a thread that is not special and whose primary node has messages, is a
     * stranger, and has no recorded thread operation yet.
     */
    private boolean toastNeed() {
        TelNode node = mChatPerson.getPrimaryNode();
        return !mChatPerson.isSpecial() && node.msgCount > 0 && node.isStranger()
                && !SmsDatabaseHelper.getInstance(ChatListActivity.this).hasThreadAddonOperation(node.threadId);
    }

    /**
     * Shows the stranger hint at most while toastNeed holds, and sets the primary node's reply
     * flag when it does.
     */
    void toastUser() {
        TelNode nodeTT = mChatPerson.getPrimaryNode();
        if (toastNeed()) {
            nodeTT.replyFlag = 1;
            Toast.makeText(this, R.string.main_strangers_move_hint_text, Toast.LENGTH_SHORT).show();
        }
    }

    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mMessageEdit, 0);
    }

    void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mMessageEdit.getApplicationWindowToken(), 0);
    }

    /**
     * Hides the keyboard before a link popup opens.
     */
    @Override
    public void onPreShowPopMenu(LinkType type) {
        hideSoftKeyboard();
    }

    @Override
    public void opsFinished(MenuAction type) {
        if (type == MenuAction.Copy)
            handlePostCopy();
    }

    /**
     * The shortcut is appended unless its address is non-empty and not part of this thread.
     */
    @Override
    public void shortcutReplyClicked(String shortcut, String addr) {
        boolean needReminder = false;
        if (addr != null && addr.length() != 0) {
            needReminder = !mChatPerson.containsAddress(addr);
        }
        if (!needReminder) {
            mMessageEdit.append(shortcut);
        }
        KpiManager.removeKpiAsync("");
    }

    @Override
    public void onPreShowMagnifyView() {
        hideSoftKeyboard();
    }

    public void finishActivity() {
        finish();
    }

    /**
     * Message codes for MessageHandler. HANDLE_DO_REFRESH takes arg1 == 1 as clearAll and obj as
     * the node.
     */
    private static final int HANDLE_RESUME_CHATLIST = 100;
    private static final int HANDLE_SHOW_REPLY_CHOOSER = 102;
    private static final int HANDLE_DISMISS_QUICK_TYPE_REPLY = 103;
    private static final int HANDLE_MSG_SENT = 104;
    private static final int HANDLE_DO_REFRESH = 105;

    /**
     * Each case reaches the activity through activityRef; HANDLE_DO_REFRESH calls the outer
     * doRefresh directly. Any exception is printed and dropped so one failed step does not stop
     * later messages.
     */
    private class MessageHandler extends Handler {
        private final WeakReference<ChatListActivity> activityRef;

        private MessageHandler(ChatListActivity activity) {
            activityRef = new WeakReference<ChatListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                ChatListActivity activity = activityRef.get();
                if (activity != null) {
                    switch (msg.what) {
                        case HANDLE_RESUME_CHATLIST:
                            activity.setBackGround();
                            Intent intent = new Intent("ChatListActivity_OnResume");
                            intent.setClass(activity, ChatService.class);
                            activity.startService(intent);
                            break;
                        case HANDLE_SHOW_REPLY_CHOOSER:
                            // arg1 holds the view id that the chooser is shown in.
                            ChatUiHelper.showReplyChooser(activity.findViewById(msg.arg1), activity.mChatPerson.getAddresses(), activity);
                            break;
                        case HANDLE_DISMISS_QUICK_TYPE_REPLY:
                            if (activity.mPopupQuickType != null && activity.mPopupQuickType.isShowing()) {
                                activity.mPopupQuickType.dismiss();
                            }
                            break;
                        case HANDLE_MSG_SENT:
                            activity.mListView.scrollToBottom();
                            break;
                        case HANDLE_DO_REFRESH:
                            doRefresh(msg.arg1 == 1, msg.obj);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Slides the menu bar out, then shows the sender bar when the animation ends. The flag flips
     * at once, and the input takes focus.
     */
    public void onBottomMoreExitClick(View v) {
        mMoreModeFlag = false;
        mPubNumLayout.startAnimation(ChatUiHelper.createSlideAnimation(false, new AnimationEndListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                mPubNumLayout.setVisibility(View.GONE);
                mSenderLayout.setVisibility(View.VISIBLE);
                mSenderLayout.startAnimation(ChatUiHelper.createToggleAnimation(true));
            }
        }));
        mMessageEdit.setFocusable(true);
        mMessageEdit.requestFocus();
        KpiManager.removeKpiAsyncWithContext(this, "");
    }

    /**
     * Reverse of onBottomMoreExitClick: the keyboard and reply label are hidden first, then the
     * sender bar slides out and the menu bar slides in.
     */
    public void onBottomMoreClick(View v) {
        hideSoftKeyboard();
        mMoreModeFlag = true;
        mSenderLayout.startAnimation(ChatUiHelper.createSlideAnimation(false, new AnimationEndListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                mSenderLayout.setVisibility(View.GONE);
                mPubNumLayout.setVisibility(View.VISIBLE);
                mPubNumLayout.startAnimation(ChatUiHelper.createToggleAnimation(true));
            }
        }));
        hideReplyIndicator();
        KpiManager.removeKpiAsyncWithContext(this, "");
    }

    /**
     * For addresses that AdMarker.isRailwayNumber accepts, an open title menu closes once the
     * first load is done.
     */
    void notifyFirstLoadingFinished() {
        if (AdMarker.isRailwayNumber(mChatPerson.getPrimaryAddress()) && mWidgetMore.getVisibility() == View.VISIBLE && mTitleBarPopWin != null
                && mTitleBarPopWin.isShowing()) {
            mTitleBarPopWin.dismiss();
        }

    }

    /**
     * Empty text sends nothing. Otherwise the SIM, text and special-thread flag go to ChatService
     * as "Kpi_SendSms".
     */
    private void doStatistic(String content, int simid) {
        if (!TextUtils.isEmpty(content)) {
            Intent intent = new Intent(this, ChatService.class);
            intent.setAction("Kpi_SendSms");
            intent.putExtra("SimId", simid);
            intent.putExtra("SmsContent", content);
            intent.putExtra("IsMergedChat", mChatPerson.isSpecial());
            startService(intent);
        }
    }

    /**
     * The suggestion popup is created on first use and reused after that.
     */
    @Override
    public void showValidRespond(ArrayList<QuickTypeHelper.ValidItem> items) {
        if (mPopupSuggestion == null) {
            mPopupSuggestion = SuggestionPopup.create(this);
        }
        QuickTypeHelper.showValidRespond(this, mPopupSuggestion, mMessageEdit, items);
    }

    /**
     * The target is kept once set. Otherwise it becomes the newest message's address, and
     * otherwise the main address. The label is drawn only for special threads.
     */
    private void showReplyIndicator() {
        if (mAddrReplyTo == null) {
            MergedMsgNode lastNode = mListView.getLastMergedNode();
            if (lastNode != null) {
                mAddrReplyTo = lastNode.address;
            }
        }
        if (mAddrReplyTo == null) {
            mAddrReplyTo = mMainAddr;
        }

        if (mChatPerson.isSpecial()) {
            View replyLabel = findViewById(R.id.chat_reply_indicator);
            ChatUiHelper.showReplyLabel(this, replyLabel, this, mAddrReplyTo);
        }
    }

    private void hideReplyIndicator() {
        if (mChatPerson.isSpecial()) {
            findViewById(R.id.chat_reply_indicator).setVisibility(View.GONE);
        }
    }

    public void onMsgInputClicked(View v) {
        showReplyIndicator();

        if (mChatPerson.isSpecial() && !mKeyboardHelper.isKeyboardVisible())
            KpiManager.removeKpiAsyncWithContext(v.getContext(), "");
    }

    /**
     * On each real show or hide, the suggestion popup moves and the quick-reply popup is shown
     * again above the input. Going from hidden to shown also scrolls down and, for an empty input,
     * requests replies to the last incoming message.
     */
    @Override
    public void onKeyboardVisible(boolean visible) {
        if (mPopupSuggestion != null && mPopupSuggestion.isShowing()) {
            if (mKeyboardVisible != visible) {
                mPopupSuggestion.reposition(mMessageEdit);
            }
        }
        if (mPopupQuickType != null && mPopupQuickType.isShowing()) {
            if (mKeyboardVisible != visible) {
                mPopupQuickType.dismiss();
                mPopupQuickType.showAbove(mMessageEdit);
            }
        }
        if (!mKeyboardVisible && visible) {

            if (mListView != null) {
                mListView.scrollToBottom();
            }
            MergedMsgNode lastNode = getLastBody();
            if (lastNode != null && mMessageEdit.getText().length() == 0) {
                QuickTypeHelper.getInstance().sendReplyRequest(lastNode, this);
            }
        }
        mKeyboardVisible = visible;
    }

    /**
     * Returns the newest merged message only when it is incoming (MESSAGE_TYPE_INBOX); the newest
     * outgoing or failed message gives null.
     */
    private MergedMsgNode getLastBody() {
        MergedMsgNode lastNode = mListView.getLastMergedNode();
        if (lastNode == null || lastNode.status != TextBasedSmsColumns.MESSAGE_TYPE_INBOX) {
            lastNode = null;
        }
        return lastNode;
    }

    /**
     * Shared between doRefresh and the Runnable it posts.
     */
    private MergedMsgNode mNewNode;

    /**
     * The popup is built once with the address and body of the last incoming message at that
     * moment. Each response shows it and restarts a 5-second auto-dismiss, cancelling any earlier
     * one.
     */
    @Override
    public void showReplyRespond(final QuickTypeHelper.ReplyResult result) {
        try {
            if (mPopupQuickType == null) {
                MergedMsgNode lastNode = getLastBody();
                mPopupQuickType = QuickTypePopup.create(this, lastNode != null ? lastNode.address : "", lastNode != null ? lastNode.body : "");
            }
            QuickTypeHelper.showQuickTypeRespond(this, mPopupQuickType, mMessageEdit, result);
            mHandler.removeMessages(HANDLE_DISMISS_QUICK_TYPE_REPLY);
            mHandler.sendEmptyMessageDelayed(HANDLE_DISMISS_QUICK_TYPE_REPLY, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The colour changes only while the input has text. Returning false leaves the touch to the
     * normal click handling, so onClick still sends.
     */
    private View.OnTouchListener mSendWidgetOnTouchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            if (!TextUtils.isEmpty(mMessageEdit.getText().toString())) {
                final TextView mSendText = (TextView) mSendWidget.findViewById(R.id.chatlist_send_tv);

                int action = MotionEventCompat.getActionMasked(event);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // the pressed colour is named nowhere: a pale blue that tells the press apart
                        mSendText.setTextColor(Color.parseColor("#cce9f7"));
                        break;
                    case MotionEvent.ACTION_UP:
                        mSendText.setTextColor(Color.parseColor("#ffffff")); // activity_chat.xml's
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    };

    /**
     * Both services are looked up once, when the activity object is constructed; doRefresh reads
     * svc to reload a node.
     */
    TaskExecutor thread = ServiceLocator.getInstance().getService(TaskExecutor.class);
    MsgService svc = ServiceLocator.getInstance().getService(MsgService.class);

}
