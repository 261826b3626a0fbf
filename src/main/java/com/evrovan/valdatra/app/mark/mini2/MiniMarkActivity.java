/*
 * Shows a bottom sheet over the current screen that lets the user tag the phone number passed in
 * the launching intent. The user can pick a recent or stored tag, type a custom one, or add the
 * number to or remove it from the block list. A tag choice goes through applyTag, which may first
 * ask for consent through a confirmation activity (tryMarkTag saves the pending fields,
 * onActivityResult resumes them). markNumber then hands the record to the call-log manager, whose
 * listener calls onMarkSuccess or onMarkFailure to show a result panel that closes the sheet three
 * seconds later. The fields markTag, markState and isMarking carry the outcome that
 * setResultIfMarked returns to the caller, while a background task refreshes a cached
 * comma-separated word list at most once a day to decide which tags need consent.
 */
package com.evrovan.valdatra.app.mark.mini2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.flurry.FlurryReporter2;
import com.evrovan.valdatra.app.flurry.RemedyFlurryService;
import com.evrovan.valdatra.app.mark.MarkManager;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.tabhost.MainTabHostActivity;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.KeyboardSensitiveViewWrapper;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.KeyboardUtil;
import com.evrovan.valdatra.app.util.ShareUtil;
import com.evrovan.valdatra.core.broadcast.Broadcaster;
import com.evrovan.valdatra.core.util.nativecodec.ByteCipher;
import com.evrovan.valdatra.core.util.codec.ByteTextCodec;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.report.ReportSink;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.mark.CallLogManager;
import com.evrovan.valdatra.framework.mark.CallLogListener;
import com.evrovan.valdatra.framework.mark.CallLogState;
import com.evrovan.valdatra.framework.mark.MarkTag;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The activity is its own grid item listener, so onItemClick receives every tap on a tag cell.
 */
public class MiniMarkActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Request codes tell onActivityResult which confirmation came back: 102 for adding to the
     * block list, 100 for the consent shown before marking.
     */
    private static final int CONFIRM_REQUEST_CODE_ADD_TO_BLACKLIST = 102;
    private static final int CONFIRM_REQUEST_CODE_DISCLAIMER = 100;
    /**
     * Set while the close animation runs, so repeated back presses or backdrop taps start only one
     * dismissal; the animation end callback clears it.
     */
    private boolean dismissing = false;
    private View animLayer;
    private View contentListBg;
    private TextView titleView;
    private View toastFrame;
    private View contentArea;
    private View inputTagPanel;
    private GridView tagGrid;
    private TagGridAdapter tagAdapter;
    /**
     * onItemClick sets this to the grid position plus one, commitNewTag sets -1 for a typed name
     * not in the grid, and markNumber passes it as the last argument of addRecord.
     */
    private int selectedPosition;
    private int markSource;
    private String markTag;
    private KeyboardSensitiveViewWrapper entireView;
    private String dataNumber;
    private int markIndex = 0;
    /**
     * 0 means unmarked and 2 means marked: handleIntent derives it from whether mark_tag is empty,
     * applyTag and the mark callbacks set 2, and cancelMark sets 0.
     */
    private int markState = 0;
    /**
     * Makes sendStatistics report at most once per activity instance, even though onPause can run
     * many times.
     */
    private AtomicBoolean statsSent = new AtomicBoolean(false);
    /**
     * Becomes true once a record is handed to the call-log manager and is not reset anywhere in
     * this class, so later grid taps are refused and onPause skips the statistics report.
     */
    private boolean isMarking = false;
    private String displayName;
    private com.evrovan.valdatra.app.ui.dialog.MessageDialog progressDialog;
    private NumberLookup phoneHelper;
    private ScrollView contentScroll;
    private View toastBlackFrame;
    private TextView toastMsg;
    private String markSuccessPingback;
    private View toastMsgDesc;
    private View toastShareFrame;
    private View toastEnterAppBtn;
    private View toastBlackBtn;
    private String callTime;
    private String callDuration;
    private View toastShareBtn;
    /**
     * pendingTag, pendingMessage and pendingIndex hold the arguments of a mark that tryMarkTag
     * deferred until the consent dialog returns with request code 100.
     */
    private String pendingTag;
    private String pendingMessage;
    private int pendingIndex;
    /**
     * Comma-separated word list read from preferences in onCreate and replaced by TagSyncTask;
     * when it is empty or null, isTagAllowed lets every tag through.
     */
    private String customWords;

    private CallLogManager tagStore;
    private com.evrovan.valdatra.framework.recent.RecentTagStore recentTagStore;

    /**
     * Posts through the root wrapper view, so the runnable runs on the UI thread after the delay;
     * initViews must have set entireView before any caller uses this.
     */
    private void postDelayed(Runnable runnable, long delay) {
    	entireView.postDelayed(runnable, delay);
    }

    /**
     * The order of calls matters: services must exist before handleIntent looks up the display
     * name, and views before resetMarkState writes the title. initTagGrid then fills the grid and
     * animateIn slides the sheet up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mini_mark_main_page);
        initServices();
        initViews();
        handleIntent(getIntent());
        resetMarkState();
        initTagGrid();
        animateIn();
        SharedPreferences prefs = getCustomTagPrefs();
        String token = prefs.getString("token", "");
        customWords = prefs.getString("customTagValue", "");
        long time = prefs.getLong("time", 0);
        // A missing sync time (0) or one older than cacheExpireMillis triggers a fetch with the
        // saved token; for example, a time stored 25 hours ago exceeds the one-day default.
        if (time == 0 || System.currentTimeMillis() - time > cacheExpireMillis) {
            new TagSyncTask(this).execute(token);
        }
    }

    @Override
    protected void onResume() {
        // Starts the reporting service on every resume; if the service is already running, it
        // simply receives another start command.
        startFlurryService();
        super.onResume();
    }

    private void startFlurryService() {
        Intent it = new Intent(this, RemedyFlurryService.class);
        startService(it);
    }

    /**
     * The call-log manager, recent-tag store and number lookup come from the service locator and
     * are used later without null checks.
     */
    private void initServices() {
        com.evrovan.valdatra.core.locator.ValdatraSystem sys = com.evrovan.valdatra.core.locator.ServiceLocator.getInstance();
        tagStore = sys.getService(CallLogManager.class);
        recentTagStore = sys
                .getService(com.evrovan.valdatra.framework.recent.RecentTagStore.class);
        phoneHelper = sys.getService(NumberLookup.class);
    }

    /**
     * A tap on the dimmed backdrop closes the sheet with no listener, which finishes the activity.
     * When the keyboard appears, the content scroll view is shown and nudged so the input stays
     * visible.
     */
    private void initViews() {
        contentListBg = findViewById(R.id.mini_mark_content_list_bg);
        contentListBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSheet((DismissListener) null);
            }
        });
        animLayer = findViewById(R.id.mini_mark_content_list_anim_layer);
        entireView = (KeyboardSensitiveViewWrapper) findViewById(R.id.mini_mark_entire_view);
        titleView = (TextView) findViewById(R.id.mini_mark_title);
        toastFrame = findViewById(R.id.mini_mark_toast_frame);
        contentArea = findViewById(R.id.mini_mark_content_area);
        inputTagPanel = findViewById(R.id.mini_mark_input_tag_pannel);
        toastBlackFrame = findViewById(R.id.mini_mark_toast_enterapp_black);
        entireView = (KeyboardSensitiveViewWrapper) findViewById(R.id.mini_mark_entire_view);
        entireView.setInputMethodSwitchListener(new KeyboardSensitiveViewWrapper.InputMethodSwitchListener() {
            @Override
            public void onKeyboardShown() {
                showAndScrollContent();
            }

            @Override
            public void onKeyboardHidden() {
            }
        });
    }

    /**
     * Looks up the scroll view on first use, then scrolls it 100 pixels down after 20 ms, which
     * gives the layout time to resize for the keyboard.
     */
    private void showAndScrollContent() {
        if (contentScroll == null) {
            contentScroll = (ScrollView) findViewById(R.id.mini_mark_content_scroll);
        }
        contentScroll.setVisibility(View.VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                contentScroll.scrollBy(0, 100);
            }
        }, 20);
    }

    /**
     * Showing calls toggleSoftInput, which flips the current keyboard state rather than forcing it
     * open; hiding first checks that the keyboard is active and then hides it against animLayer.
     */
    private void toggleKeyboard(boolean toShow) {
        if (toShow) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, 0);
        } else {
            boolean shown = KeyboardUtil.isSoftInputActive(this);
            if (shown) {
                KeyboardUtil.hideKeyboard(this, animLayer);
            }
        }
    }

    /**
     * Reads the number and mark extras and looks up the display name used in every title. Missing
     * call time or duration become "0", so the statistics string always has values. The reporter's
     * tagged flag is reset so that a later close can report a cancel.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            dataNumber = intent.getStringExtra("data_number");
            displayName = phoneHelper.getNameByNumber(dataNumber);
            tagStore.deleteNumber(dataNumber);
            markIndex = intent.getIntExtra("mark_index", 0);
            markTag = intent.getStringExtra("mark_tag");
            // A non-empty mark_tag means the number already carries that mark, so tapping the same
            // tag cancels it in applyTag.
            markState = TextUtils.isEmpty(markTag) ? 0 : 2;
            markSource = intent.getIntExtra("mark_source", 0);
            callTime = intent.getStringExtra("mark_call_time");
            callTime = TextUtils.isEmpty(callTime) ? "0" : callTime;
            callDuration = intent.getStringExtra("mark_call_duration");
            callDuration = TextUtils.isEmpty(callDuration) ? "0" : callDuration;
            markSuccessPingback = intent.getStringExtra("mark_success_pingback");

            getFlurryHelper().setUserTagged(false);
        }
    }

    private FlurryReporter2 getFlurryHelper() {
        return com.evrovan.valdatra.core.locator.ServiceLocator.getInstance()
                .getService(FlurryReporter2.class);
    }

    /**
     * The event is recorded together with a readable source label built by getSourceName.
     */
    private void reportMarkEvent(final String eventName, final int markSource) {
        getFlurryHelper().recordSourceEvent(eventName, getSourceName(markSource));
    }

    /**
     * Source 1 maps to the incoming-call popup label. Otherwise the mark_source_ex extra of the
     * activity's intent chooses the label: 1 for call log detail, 2 for call log list, 4 for the
     * long-press menu. Any other value, including a missing extra (0), falls back to the SMS
     * label.
     */
    private String getSourceName(final int markSource) {
        String srcName;
        if (markSource == 1) {
            srcName = "来电弹窗";
        } else {
            Intent intent = getIntent();
            int miniMarkFrom = intent.getIntExtra("mark_source_ex", 0);
            if (miniMarkFrom == 1) {
                srcName = "通话记录详情";
            } else if (miniMarkFrom == 2) {
                srcName = "通话记录列表";
            } else if (miniMarkFrom == 4) {
                srcName = "通话记录长按菜单";
            } else {
                srcName = "短信";
            }
        }
        return srcName;
    }

    /**
     * Restores the "mark as" title and, once the adapter exists, applies markTag again as the
     * highlighted filter. On the first call from onCreate the adapter is still null, and
     * initTagGrid sets the filter itself.
     */
    private void resetMarkState() {
        updateTitle(MarkState.MARKAS);
        if (tagAdapter != null) {
            tagAdapter.setFilter(markTag);
            tagAdapter.notifyDataSetChanged();
        }
    }

    /**
     * MARKSUC and ADDBLACK use success wording for marking and blocking, and any other state uses
     * the plain "mark as" wording, each with displayName filled in.
     */
    private void updateTitle(MarkState state) {
        String title = "";
        if (state == MarkState.MARKSUC) {
            title = String.format("成功将%s标记为：", displayName);
        } else if (state == MarkState.ADDBLACK) {
            title = String.format("成功将%s拉黑：", displayName);
        } else {
            title = String.format("标记%s为：", displayName);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * The index, state and tag go back to the caller only after a mark was submitted; otherwise
     * the activity keeps its default canceled result.
     */
    private void setResultIfMarked() {
        if (isMarking) {
            Intent intent = new Intent();
            intent.putExtra("mark_index", markIndex);
            intent.putExtra("mark_state", markState);
            intent.putExtra("mark_tag", markTag);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * getAndSet lets only the first caller through. The number, source, call time and duration are
     * formatted as a query string, e.g. num=X&source=1&calltime=0&calldura=0.
     */
    private void sendStatistics() {
        if (!statsSent.getAndSet(true)) {
            ReportSink reportSender = com.evrovan.valdatra.core.locator.ServiceLocator.getInstance()
                    .getService(ReportSink.class);
            String data = String.format("num=%s&source=%s&calltime=%s&calldura=%s", dataNumber, markSource, callTime,
                    callDuration);
            // The string is encoded by ByteCipher, then turned into text by ByteTextCodec, and
            // handed to the report sink with type 500 to send or store.
            reportSender.sendOrSaveAsync(500,
                    new ByteTextCodec().encodeToString(new ByteCipher().encode(data)));
        }
    }

    /**
     * While the custom-tag panel is open, back returns to the tag grid instead of leaving;
     * otherwise the result is set before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (inputTagPanel.getVisibility() == View.VISIBLE) {
            inputTagPanel.setVisibility(View.INVISIBLE);
            contentArea.setVisibility(View.VISIBLE);
            resetMarkState();
        } else {
            setResultIfMarked();
            super.onBackPressed();
        }
    }

    /**
     * Runs after 30 ms so animLayer has a measured height. It slides the sheet up from its own
     * height to 0 and fades the backdrop in to 65% opacity over 250 ms, and fill-after keeps the
     * end state.
     */
    private void animateIn() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animLayer.clearAnimation();
                contentListBg.clearAnimation();
                TranslateAnimation animationIn = new TranslateAnimation(
                        0,
                        0,
                        animLayer.getHeight(),
                        0);
                animationIn.setDuration(250);
                animationIn.setFillAfter(true);
                animLayer.setVisibility(View.VISIBLE);
                animLayer.startAnimation(animationIn);

                AlphaAnimation listBgAnim = new AlphaAnimation(0f, (float) 0.65);
                listBgAnim.setDuration(250);
                listBgAnim.setFillAfter(true);
                contentListBg.setVisibility(View.VISIBLE);
                contentListBg.startAnimation(listBgAnim);
            }
        }, 30);
    }

    /**
     * The back key is consumed here, so it always runs the animated close rather than an immediate
     * finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeSheet((DismissListener) null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ignored while a close is already running. After the 400 ms slide-down and fade-out, a given
     * listener runs instead of finishing, which keeps the activity alive for a follow-up dialog.
     * Without a listener the result is set, the activity finishes, and a cancel event is reported
     * unless the user tagged the number.
     */
    private void closeSheet(final DismissListener listener) {
        if (!dismissing) {
            dismissing = true;
            toggleKeyboard(false);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    animLayer.clearAnimation();
                    contentListBg.clearAnimation();
                    TranslateAnimation animationIn = new TranslateAnimation(
                            0,
                            0,
                            0,
                            animLayer.getHeight());
                    animationIn.setDuration(400);
                    animationIn.setFillAfter(true);
                    animLayer.setVisibility(View.VISIBLE);
                    animLayer.startAnimation(animationIn);

                    AlphaAnimation listBgAnim = new AlphaAnimation((float) 0.65, 0f);
                    listBgAnim.setDuration(400);
                    listBgAnim.setFillAfter(true);
                    listBgAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Cleared before the callback, so the sheet can be closed again after
                            // animateIn brings it back, e.g. when the block-list confirmation
                            // returns.
                            dismissing = false;
                            if (listener != null) {
                                listener.onDismiss();
                            } else {
                                setResultIfMarked();
                                finish();
                                if (!getFlurryHelper().isUserTagged()) {
                                    reportMarkEvent("用户标记_用户标记取消",
                                            markSource);
                                }
                            }
                        }
                    });
                    contentListBg.setVisibility(View.VISIBLE);
                    contentListBg.startAnimation(listBgAnim);
                }
            }, 30);
        }
    }

    /**
     * Reuses the running sheet for a new number: it reads the extras again, rebuilds the grid,
     * slides the sheet in, and returns from the custom-tag panel to the grid with its text
     * cleared.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        resetMarkState();
        initTagGrid();
        animateIn();
        if (inputTagPanel.getVisibility() == View.VISIBLE) {
            inputTagPanel.setVisibility(View.INVISIBLE);
            contentArea.setVisibility(View.VISIBLE);
        }
        if (newTagEdit != null) {
            newTagEdit.setText("");
        }
    }

    /**
     * The number counts as blocked whenever the filter API finds an entry for it.
     */
    private boolean isBlacklisted() {
        PhoneFilterApi api = com.evrovan.valdatra.core.locator.ServiceLocator.getInstance()
                .getService(PhoneFilterApi.class);
        return api.find(dataNumber) != null;
    }

    private void removeFromBlacklist() {
        PhoneFilterApi api = com.evrovan.valdatra.core.locator.ServiceLocator.getInstance()
                .getService(PhoneFilterApi.class);
        api.remove(dataNumber);
    }

    /**
     * Recent tags are used first, each as type 1; if there are none, the stored type 1 entries are
     * used instead. A type 2 "custom" item is always appended last, and tapping it opens text
     * input. If the stored entries come back null, null is returned.
     */
    public List<MarkTag> buildTagList(boolean isBlack) {
        List<MarkTag> tags = new ArrayList<MarkTag>();
        List<String> recentTags = this.recentTagStore.getRecentTags();
        if (recentTags != null && recentTags.size() > 0) {
            for (String tagName : recentTags) {
                tags.add(new MarkTag(1, tagName));
            }
        } else {
            tags = tagStore.getEntries(1);
        }
        if (tags != null) {
            tags.add(new MarkTag(2, "自定义"));
        }
        return tags;
    }

    /**
     * The grid is filled in a posted runnable, so the block-list lookup and tag queries run after
     * the current message. The adapter is attached only then, with markTag highlighted and blocked
     * numbers dimmed, and each call replaces the adapter.
     */
    private void initTagGrid() {
        tagGrid = (GridView) findViewById(R.id.mini_mark_tag_list);
        tagGrid.setOnItemClickListener(this);
        tagAdapter = new TagGridAdapter();
        tagGrid.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean blacklisted = isBlacklisted();
                tagAdapter.setItems(buildTagList(blacklisted));
                tagAdapter.setFilter(markTag);
                tagAdapter.setBlacklistDim(blacklisted);
                tagGrid.setAdapter(tagAdapter);
            }
        }, 0);
    }

    /**
     * Rebuilds the data on the existing adapter after the block status or the mark changes;
     * notifyDataSetInvalidated makes the grid redraw every cell.
     */
    private void refreshTagAdapter() {
        boolean blacked = isBlacklisted();
        tagAdapter.setItems(buildTagList(blacked));
        tagAdapter.setFilter(markTag);
        tagAdapter.setBlacklistDim(blacked);
        tagAdapter.notifyDataSetInvalidated();
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Message code for the delayed self-close of the result panel.
     */
    private final int MSG_TOAST_HIDE = 1001;

    /**
     * Bound to the looper of the thread that creates the activity; a hide message closes the sheet
     * without a listener, which finishes the activity.
     */
    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TOAST_HIDE) {
                closeSheet((DismissListener) null);
            }
        }
    };

    /**
     * Hides the grid and input panel and shows the result frame. Type 0 shows the message and
     * description; type 1 adds the block and open-app buttons; type 2 shows only the share row.
     * Any other type leaves those children unchanged.
     */
    private void showToastPanel(int type, String msg, boolean animHide) {
        toastFrame.setVisibility(View.VISIBLE);
        contentArea.setVisibility(View.GONE);
        inputTagPanel.setVisibility(View.GONE);
        toastMsg = (TextView) findViewById(R.id.mini_mark_toast_msg);
        toastMsgDesc = findViewById(R.id.mini_mark_toast_msg_desc);
        toastShareFrame = findViewById(R.id.mini_mark_toast_msg_share);
        toastShareBtn = findViewById(R.id.mini_mark_toast_msg_share_btn);
        toastShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareNumber();
            }
        });
        if (type == 0) {
            toastMsg.setText(msg);
            toastMsgDesc.setVisibility(View.VISIBLE);
            toastShareFrame.setVisibility(View.GONE);
            toastBlackFrame.setVisibility(View.GONE);
        } else if (type == 1) {
            toastMsg.setText(msg);
            toastMsgDesc.setVisibility(View.VISIBLE);
            toastShareFrame.setVisibility(View.GONE);
            toastBlackFrame.setVisibility(View.VISIBLE);
            bindBlacklistToast();
        } else if (type == 2) {
            toastMsg.setVisibility(View.GONE);
            toastMsgDesc.setVisibility(View.GONE);
            toastShareFrame.setVisibility(View.VISIBLE);
            toastBlackFrame.setVisibility(View.GONE);
        }
        // With animHide set, the sheet closes itself 3000 ms later through toastHandler.
        if (animHide) {
            toastHandler.sendEmptyMessageDelayed(MSG_TOAST_HIDE, 3000);
        }
    }

    /**
     * The open-app button reports the tap and launches the main screen.
     */
    private void bindBlacklistToast() {
        toastEnterAppBtn = findViewById(R.id.mini_mark_toast_enterapp);
        toastEnterAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingbackService.getInst().increamentPingBackCount("miniTK_CGYCK");
                enterApp();
            }
        });
        toastBlackBtn = findViewById(R.id.mini_mark_toast_black);
        toastBlackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button acts only while the number is not yet blocked, so a second tap does
                // nothing after the first one saved the entry.
                if (!isBlacklisted()) {
                    PingbackService.getInst().increamentPingBackCount("miniTK_CGYLH");
                    addToBlacklistRemote();
                    TextView text = (TextView) toastBlackBtn.findViewById(R.id.tv_add_to_black);
                    text.setText("已拉黑");
                    getFlurryHelper().logSelect(getSourceName(markSource),
                            "拉黑");
                    PingbackService.getInst().increamentPingBackCount("AEG");
                    showToast("已拉黑");
                    // Restarting the three-second timer gives the user time to see the "blocked"
                    // label before the sheet closes.
                    toastHandler.removeMessages(MSG_TOAST_HIDE);
                    toastHandler.sendEmptyMessageDelayed(MSG_TOAST_HIDE, 3000);
                }
            }
        });
    }

    /**
     * Opens the main screen on tab index 0, reports a cancel if no tag was chosen, then finishes
     * this sheet.
     */
    protected void enterApp() {
        Intent intent = new Intent(this, MainTabHostActivity.class);
        // CLEAR_TOP brings an existing main screen forward and removes the activities above it
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("show_tab_index", 0);
        startActivity(intent);
        if (!getFlurryHelper().isUserTagged()) {
            reportMarkEvent("用户标记_用户标记取消",
                    markSource);
        }
        finish();
    }

    private EditText newTagEdit;
    private TextView newTagCommitBtn;

    /**
     * Replaces the grid with the input panel, keeps the "mark as" title, focuses the edit field
     * and scrolls so it stays above the keyboard. The commit click and the length watcher are
     * bound each time the panel opens.
     */
    private void showNewTagInput() {
        PingbackService.getInst().increamentPingBackCount("mkMiniMore_C");
        newTagEdit = (EditText) findViewById(R.id.mini_mark_new_tag_edit_text);
        newTagCommitBtn = (TextView) findViewById(R.id.mini_mark_new_tag_commit_btn);
        newTagCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitNewTag();
            }
        });
        newTagEdit.addTextChangedListener(tagTextWatcher);
        updateTitle(MarkState.MARKAS);
        contentArea.setVisibility(View.GONE);
        inputTagPanel.setVisibility(View.VISIBLE);
        newTagEdit.requestFocus();
        showAndScrollContent();
    }

    /**
     * The text is trimmed before it is measured, so leading and trailing spaces do not count
     * toward the 30-character limit.
     */
    private TextWatcher tagTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String input = s.toString().trim();
            // Longer input is cut to its first 30 characters with the cursor at the end. The
            // setText call runs this watcher again, but the shortened text is at most 30
            // characters, so it stops there.
            if (input.length() > 30) {
                String maxLimit = input.substring(0, 30);
                newTagEdit.setText(maxLimit);
                newTagEdit.setSelection(30);
                showToast("抱歉，最多输入30个字");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Only emptiness is checked; because commitNewTag trims first, input made only of spaces
     * counts as empty.
     */
    private boolean validateTagInput(String input) {
        boolean ok = true;
        if (TextUtils.isEmpty(input)) {
            showToast("请输入身份信息后提交");
            ok = false;
        }
        return ok;
    }

    /**
     * A typed name that already exists in the grid is applied as that grid tag and keeps the
     * selectedPosition from the custom cell tap.
     */
    private void commitNewTag() {
        String newTag = newTagEdit.getText().toString().trim();
        if (validateTagInput(newTag)) {
            MarkTag foundTag = tagAdapter.findItemByName(newTag);
            if (foundTag != null) {
                applyTag(foundTag, true);
                toggleKeyboard(false);
            } else {
                // A new name is stored as a type 2 entry with selectedPosition -1. The select
                // event is logged here with the custom prefix, because applyTag is told not to log
                // it.
                MarkTag newTag2 = new MarkTag(2, newTag);
                tagStore.addEntry(newTag2);
                selectedPosition = -1;
                applyTag(newTag2, false);
                getFlurryHelper().logSelect(getSourceName(markSource),
                        "自定义：" + newTag2.getName());
                tagStore.clear();
                toggleKeyboard(false);
            }
        }
    }

    /**
     * Lets closeSheet run a follow-up step after the slide-out instead of finishing the activity.
     */
    interface DismissListener {
        void onDismiss();
    }

    /**
     * The sheet slides away first, then the confirmation activity opens with request code 102;
     * onActivityResult slides the sheet back in when it returns.
     */
    private void showAddBlacklistConfirm() {
        closeSheet(new DismissListener() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent(MiniMarkActivity.this, ConfirmDialogCommon.class);
                intent.putExtra("key_title", getString(R.string.mini_mark_add_blacklist_dialog_title));
                intent.putExtra("key_message",
                        getString(R.string.mini_mark_add_blacklist_dialog_message));
                intent.putExtra("key_confirm_ok_btn_text",
                        getString(R.string.mini_mark_add_blacklist_dialog_button_ok));
                intent.putExtra("key_confirm_ok_btn_color", getResources().getColor(
                        R.color.confirm_dialog_button_green));
                intent.putExtra("key_cancel_btn_text",
                        getString(R.string.mini_mark_add_blacklist_dialog_button_cancel));
                intent.putExtra("key_title_message_spliter", true);
                intent.putExtra("key_title_message_spliter_under", false);
                startActivityForResult(intent, CONFIRM_REQUEST_CODE_ADD_TO_BLACKLIST);
                PingbackService.getInst().increamentPingBackCount("AHM");
            }
        });
    }

    /**
     * Saves a block entry for the number with the current time in milliseconds and the other
     * fields exactly as passed here.
     */
    private void addToBlacklistRemote() {
        PhoneFilterApi api = com.evrovan.valdatra.core.locator.ServiceLocator.getInstance()
                .getService(PhoneFilterApi.class);
        api.save(new com.evrovan.valdatra.framework.phonefilter.BlacklistEntry( dataNumber, "", "", 3, System.currentTimeMillis(), "number"));
    }

    /**
     * For code 102 the sheet is shown again whatever the answer was. For code 100 an accepted
     * consent runs the deferred mark with the saved pending values and records that tag as the
     * current mark.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONFIRM_REQUEST_CODE_ADD_TO_BLACKLIST) {
            animateIn();
            if (resultCode == RESULT_OK) {
                // Only an OK result whose key_confirm_result is true blocks the number, switches
                // to the share-only panel and shows the blocked title.
                boolean result = data.getBooleanExtra("key_confirm_result", false);
                if (result) {
                    addToBlacklistRemote();
                    showToastPanel(2, "已拉黑", false);
                    updateTitle(MarkState.ADDBLACK);
                }
            }
        } else if (requestCode == CONFIRM_REQUEST_CODE_DISCLAIMER) {
            // A closed dialog without data, or a false result, drops the pending mark and leaves
            // markState unchanged.
            if (data != null) {
                boolean result = data.getBooleanExtra("key_confirm_result", false);
                if (result) {
                    markNumber(pendingTag, pendingMessage, pendingIndex);
                    PingbackService.getInst().increamentPingBackCount("AEG");
                    getFlurryHelper().logSelect(getSourceName(markSource),
                            pendingTag);
                    markState = 2;
                    markTag = pendingTag;
                }
            }
        }
    }

    /**
     * Passes the number to the share helper; the share button in the result panel calls this.
     */
    private void shareNumber() {
        ShareUtil.shareBlacklistNumber(this, dataNumber);
    }

    /**
     * Refused while a mark is being submitted. Only cells whose view tag is a MarkTag react. Type
     * 2 opens custom input, type 4 adds or removes the number from the block list, and any other
     * type is applied as a mark.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (isMarking) {
            showToast("正在标记\n请耐心等待");
            return;
        }
        // Stored one-based, so a tap on grid position 2 records 3.
        selectedPosition = position + 1;
        if (view.getTag() instanceof MarkTag) {
            MarkTag tag = (MarkTag) view.getTag();

            if (tag.getType() == 2) {
                showNewTagInput();
                toggleKeyboard(true);
                PingbackService.getInst().increamentPingBackCount("AEG");
            } else if (tag.getType() == 4) {
                toggleKeyboard(false);
                if (!isBlacklisted()) {
                    showAddBlacklistConfirm();
                    getFlurryHelper().logSelect(getSourceName(markSource),
                            "拉黑");
                    PingbackService.getInst().increamentPingBackCount("AEG");
                } else {
                    PingbackService.getInst().increamentPingBackCount("mkMini_CBlack");
                    getFlurryHelper().logCancel(getSourceName(markSource),
                            "取消拉黑");
                    removeFromBlacklist();
                    refreshTagAdapter();
                    showToast("已将该号码移除黑名单");
                }
            } else {
                applyTag(tag, true);
                toggleKeyboard(false);
            }
        }
    }

    /**
     * With a current mark (markState 2), tapping the same name cancels it and a different name
     * replaces it; with no mark the name becomes a new mark. Both replacing and new marks first
     * call tryMarkTag, which returns true when consent is needed. In that case the method returns
     * before markState or markTag change, and onActivityResult sets them once the user agrees.
     */
    private void applyTag(MarkTag newTag, boolean logEvent) {
        if (newTag != null) {
            String newTagName = newTag.getName();
            boolean isSame = newTagName.equals(markTag);
            int type = newTag.getType();
            if (markState == 2) {
                if (isSame) {
                    cancelMark();
                    if (logEvent) {
                        getFlurryHelper().logCancel(getSourceName(markSource),
                                newTag.getName());
                    }
                } else {
                    if (tryMarkTag(newTagName, "修改标记为:" + newTagName, type)) {
                        return;
                    }
                    markNumber(newTagName, "修改标记为:" + newTagName, type);
                    PingbackService.getInst().increamentPingBackCount("AEG");
                    if (logEvent) {
                        getFlurryHelper().logSelect(getSourceName(markSource),
                                newTag.getName());
                    }
                    markTag = newTagName;
                }
            } else {
                if (tryMarkTag(newTagName, "正在标记...", type)) {
                    return;
                }
                markNumber(newTagName, "正在标记...", type);
                PingbackService.getInst().increamentPingBackCount("AEG");
                if (logEvent) {
                    getFlurryHelper().logSelect(getSourceName(markSource),
                            newTag.getName());
                }
                markTag = newTagName;
            }
            markState = 2;
        }
    }

    /**
     * Removes the mark group found for the number through the telephony lookup, clears the local
     * mark, redraws the grid without a highlight and broadcasts a call log refresh.
     */
    private void cancelMark() {
        CallLogManager tagStore = com.evrovan.valdatra.core.locator.ServiceLocator.getInstance()
                .getService(CallLogManager.class);
        tagStore.removeGroup(PhoneCallHelper2.getTelephonyService().lookupByNumber(dataNumber));
        markTag = null;
        markState = 0;
        refreshTagAdapter();
        showToast("已取消，请重新标记");
        notifyCallLogRefresh();
        PingbackService.getInst().increamentPingBackCount("mkMini_CMK");
    }

    /**
     * The tag type arrives as pos, so type 0 counts as a bad mark and type 1 as a good one in
     * reportGoodBadPingback. The progress dialog stays until a listener callback fires:
     * onStatusChanged leads to the success path and onCountChanged to the failure path.
     */
    private void markNumber(final String tag, String message, final int pos) {
        reportGoodBadPingback(pos);
        showProgress(message);
        CallLogListener listener = new CallLogListener() {
            @Override
            public void onStatusChanged(PhoneNumberInfo number,
                                        CallLogState state) {
                onMarkSuccess(number, state, tag);
            }

            @Override
            public void onCountChanged(PhoneNumberInfo number, int quota) {
                onMarkFailure(number, quota, tag);
            }
        };
        // isMarking is set only after addRecord returns, so a callback made during addRecord would
        // still see it as false.
        tagStore.addRecord(dataNumber, tag, pos, false, markSource,
                String.valueOf(System.currentTimeMillis()), callTime, callDuration, listener, selectedPosition);
        isMarking = true;
    }

    /**
     * Statistics are sent on pause only when no mark was submitted in this instance.
     */
    @Override
    protected void onPause() {
        if (!isMarking) {
            sendStatistics();
        }
        super.onPause();
    }

    /**
     * Only positions 0 and 1 are counted; any other value sends nothing.
     */
    private void reportGoodBadPingback(int pos) {
        switch (pos) {
            case 0:
                PingbackService.getInst().increamentPingBackCount("mkBad_C");
                break;
            case 1:
                PingbackService.getInst().increamentPingBackCount("mkGood_C");
                break;
            default:
                break;
        }
    }

    /**
     * Counts a reserved or a custom tag depending on whether the store knows the name. On success
     * it also counts the generic success event and, when the intent supplied one, the caller's own
     * pingback key.
     */
    private void reportTagPingback(String tag, boolean success) {
        if (tagStore.exists(tag)) {
            PingbackService.getInst().increamentPingBackCount("mkMiniRsrv_C");
        } else {
            PingbackService.getInst().increamentPingBackCount("mkMiniDIY_C");
        }
        if (success) {
            PingbackService.getInst().increamentPingBackCount("mkMinied_C");
            if (markSuccessPingback != null
                    && !TextUtils.isEmpty(markSuccessPingback)) {
                PingbackService.getInst().increamentPingBackCount(markSuccessPingback);
            }
        }
    }

    /**
     * Stores the call totals when a state is given, switches to the success title and shows the
     * result panel. The block and open-app buttons appear only when the source is 1, the panel
     * closes after three seconds, and a call log refresh is broadcast.
     */
    private void onMarkSuccess(PhoneNumberInfo number, CallLogState state,
            String tag) {
        dismissProgress();
        if (state != null) {
            saveMarkLocation(state.getTotal(),
                    state.getMissed(), state.getBlocked());
            reportTagPingback(tag, true);
        }
        markState = 2;
        updateTitle(MarkState.MARKSUC);

        if (markSource == 1) {
            showToastPanel(1, tag, true);
        } else {
            showToastPanel(0, tag, true);
        }
        notifyCallLogRefresh();
    }

    /**
     * On screen this matches the success path, with an extra toast saying the mark is saved and
     * will upload once the device is online.
     */
    private void onMarkFailure(PhoneNumberInfo number, int quota, String tag) {
        dismissProgress();
        reportTagPingback(tag, false);
        markState = 2;
        updateTitle(MarkState.MARKSUC);
        showToast("已保存标记，联网后上传");

        if (markSource == 1) {
            showToastPanel(1, tag, true);
        } else {
            showToastPanel(0, tag, true);
        }
        notifyCallLogRefresh();
    }

    /**
     * The ranking time is stored only when it is positive; the counts are always stored.
     */
    private void saveMarkLocation(int total, int missed, long blockedTime) {
        MarkManager.getInstance().setMarkCounts(total, missed);
        if (blockedTime > 0) {
            MarkManager.getInstance().setMarkRank(blockedTime);
        }
    }

    /**
     * The dialog is created once and reused; a visible instance is dismissed before the new
     * message is shown.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new com.evrovan.valdatra.app.ui.dialog.MessageDialog(this, false);
        }
        dismissProgress();

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Any exception from checking or dismissing the dialog is printed and not rethrown, so the
     * mark callbacks carry on.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final Broadcaster getCallLogService() {
        return com.evrovan.valdatra.core.locator.ServiceLocator.getInstance()
                .getService(Broadcaster.class);
    }

    protected final void sendToCallLogService(Intent intent) {
        getCallLogService().send(intent);
    }

    /**
     * Sends two intents through the broadcaster: one with the marked-phone list action, and one
     * refresh event of type 2 that carries the number.
     */
    public void notifyCallLogRefresh() {
        getCallLogService().send(new Intent(
                "mark.phonelist.MarkPhoneListActivity"));
        Intent i = new Intent("notify_call_log_refresh");
        i.putExtra(
                "call_logr_efresh_type",
                new com.evrovan.valdatra.app.callrecord.CallRecordEvent(2, dataNumber));
        sendToCallLogService(i);
    }

    /**
     * Opens the consent dialog, passes 3000 under the auto-dismiss key, and returns the answer
     * through onActivityResult with the given request code.
     */
    private void showDisclaimer(int requestCode) {
        Intent intent = new Intent(this, ConfirmDialogCommon.class);
        intent.putExtra("key_title", "注意");
        intent.putExtra(
                "key_message",
                "当前操作会上传该号码的通话记录，以便核查后展示该标记给更多用户。");
        intent.putExtra("key_confirm_ok_btn_text",
                "同意并标记");
        intent.putExtra("key_cancel_btn_text", "取消标记");
        intent.putExtra("key_control_auto_dissmiss_time",
                3000);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The "诈骗" (fraud) tag always needs consent; other names need it only when isTagAllowed finds
     * a listed word in them. When consent is needed the arguments are saved in the pending fields,
     * and true tells the caller to stop.
     */
    private boolean tryMarkTag(String tagName, String message, int type) {
        boolean handled = false;
        if (!"诈骗".equals(tagName)) {
            if (isTagAllowed(tagName)) {
                return handled;
            }
        }
        handled = true;
        showDisclaimer(CONFIRM_REQUEST_CODE_DISCLAIMER);
        pendingTag = tagName;
        pendingMessage = message;
        pendingIndex = type;
        return handled;
    }

    /**
     * The sync token, the word list and the last sync time all live in this private preferences
     * file.
     */
    private SharedPreferences getCustomTagPrefs() {
        return getSharedPreferences("customTag", MODE_PRIVATE);
    }

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, i.e. one day between word list fetches.
     */
    private long cacheExpireMillis = 1000 * 60 * 60 * 24; // 默认1天过期

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background.
     */
    public void putPrefString(String key, String value) {
        SharedPreferences prefs = getCustomTagPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(key, value);
            edit.apply();
        }
    }

    /**
     * Same as putPrefString but for long values, used for the last sync time.
     */
    public void putPrefLong(String key, long time) {
        SharedPreferences prefs = getCustomTagPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong(key, time);
            edit.apply();
        }
    }

    /**
     * Returns false as soon as the tag contains any listed word as a substring, and true for an
     * empty list or an empty tag.
     */
    public boolean isTagAllowed(String tag) {
        if (!TextUtils.isEmpty(customWords) &&
                !TextUtils.isEmpty(tag)) {
            // For example, with the words "ab,cd" the tag "xcdx" is rejected. An empty entry
            // between two commas is contained in every string, so it would reject every tag.
            for (String word : customWords.split(",")) {
                if (tag.contains(word)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The fetch runs on a background thread and the result is saved on the UI thread.
     */
    public static class TagSyncTask extends
            AsyncTask<String,Object, HashMap<String, String>> {
        /**
         * A weak reference, so a pending task does not keep a finished activity in memory; the
         * result is dropped if the activity is gone.
         */
        private final WeakReference<MiniMarkActivity> activity;

        @Override
        protected HashMap<String, String> doInBackground(
                String... params) {
            return fetchTags(params);
        }

        @Override
        protected void onPostExecute(HashMap<String, String> tagMap) {
            saveTagsResult(tagMap);
        }

        TagSyncTask(MiniMarkActivity frag) {
            activity = new WeakReference<MiniMarkActivity>(frag);
        }

        /**
         * params[0] is the token that onCreate read from preferences, empty on the first run.
         */
        protected HashMap<String, String> fetchTags(String... params) {
            return com.evrovan.valdatra.core.http.SensitiveWordFetcher.fetchSensitiveWords(params[0]);
        }

        /**
         * A returned map replaces the word list and token in memory and in preferences; a missing
         * "words" key leaves customWords null, which allows every tag.
         */
        protected void saveTagsResult(HashMap<String, String> tagMap) {
            super.onPostExecute(tagMap);
            MiniMarkActivity fragment = activity.get();
            if (fragment != null) {
                if (tagMap != null) {
                    fragment.customWords = tagMap.get("words");
                    String token = tagMap.get("token");
                    fragment.putPrefString("customTagValue", fragment.customWords);
                    fragment.putPrefString("token", token);
                    fragment.putPrefLong("time", System.currentTimeMillis());
                } else {
                    // A failed fetch still records the time, so the next attempt waits until
                    // cacheExpireMillis has passed.
                    fragment.putPrefLong("time", System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Selects which title template updateTitle uses.
     */
    private enum MarkState {
        // 标记为___
        MARKAS,
        // 成功标记___
        MARKSUC,
        // 成功拉黑___
        ADDBLACK
    }
}
