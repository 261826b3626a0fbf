/*
 * Shows the user's marking and blocking achievements screen: animated mark and help counts,
 * blocked SMS and call tiles with new-item flags, black and white list entries, account backup
 * status and the bound assistant phone number. onCreate wires the views and registers the
 * block-display receiver and event bus, and onResume recomputes counts, flags and texts each time
 * the screen returns. Backup runs through a data sync manager that answers with a broadcast, which
 * the receiver registered between onStart and onStop turns into a toast and a new last-sync
 * subtitle. Brand-specific guide screens are posted once per install on matching devices, and a
 * pending guide is cancelled by Back.
 */
package com.evrovan.valdatra.app.achievement;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.quaririo.event.UnbindEvent;
import com.sg.quaririo.ui.activity.AssistantSettingActivity;
import com.sg.quaririo.ui.activity.VerifyPhoneNumberActivity;
import com.sg.quaririo.ui.presenter.QuariRioUserConfigPresenter;
import com.sg.quaririo.util.CommonUtils;
import com.sg.quaririo.util.PreferenceUtil2;
import com.sg.quaririo.views.CustomDialog;
import com.sg.valdatra.R;
import com.evrovan.valdatra.app.blacklist.BlackListActivity;
import com.evrovan.valdatra.app.blocked.BlockedCallServices;
import com.evrovan.valdatra.app.blocked.BlockedPhoneActivity;
import com.evrovan.valdatra.app.blocked.sms.BlockSmsActivityNewStyle;
import com.evrovan.valdatra.app.contacts.backup.ContactBackupActivity;
import com.evrovan.valdatra.app.guid.GuidBaseActivity;
import com.evrovan.valdatra.app.guid.HuaweiGuidActivity;
import com.evrovan.valdatra.app.mark.MarkManager;
import com.evrovan.valdatra.app.mark.phonelist.MarkCallByMeListActivity;
import com.evrovan.valdatra.app.mark.phonelist.MarkMissCallListActivity;
import com.evrovan.valdatra.app.phone.BlockCallStats;
import com.evrovan.valdatra.app.settingnewstyle.SettingActivity;
import com.evrovan.valdatra.app.sms.SmsBlockHelper;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.util.ViewUtil;
import com.evrovan.valdatra.app.ui.guide.PermissionStateActivity;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.SlgRunningNumberTextView;
import com.evrovan.valdatra.app.util.CounterStore;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.core.util.TimeFormatter;
import com.evrovan.valdatra.framework.cronus.service.IDataSyncManager;
import com.evrovan.valdatra.framework.mark.CallLogListener;
import com.evrovan.valdatra.framework.mark.CallLogManager;
import com.evrovan.valdatra.framework.mark.CallLogState;
import com.evrovan.valdatra.framework.passport.PassportManager;
import com.evrovan.valdatra.framework.passport.PassportService2;
import com.evrovan.valdatra.framework.incoming.IncomingSmsHandler;
import com.evrovan.valdatra.framework.filter.BlockResult;
import com.evrovan.valdatra.framework.blocked.CallLogDao;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.message.DefaultSmsHelper;
import com.evrovan.valdatra.message.presentation.MessageBlockGuidActivity;
import com.lormetec.util.Logger2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScoreActivity extends BaseActivity implements View.OnClickListener{

    public static String CLASS_NAME = "ScoreActivity";

    private static final String BACKUP_REFRESH_BROADCAST = "backup_info_refresh_broadcast";
    private static final String BACKUP_RESULT_BROADCAST = "backup_result_info_broadcast";
    private static final String KEY_SETTING_OLD_VERSION = "key_setting_old_version";
    private static final String SETTING_COUNT_BLOCKED_SMS = "blocked_sms_count";

    public static final String SHOW_BLOCK_SMS = "show_block_sms";
    public static final String SHOW_BLOCK_CALL = "show_block_call";
    public static final String SCORE_ACTIVITY_SHOW_MASK_GUID = "score_activity_show_mask_guid";

    private static final String HUAWEI_GUID_POPED = "MainTabHostActivity_HUAWEI_Guid_POPED";
    private static final String XIAOMI_GUID_POPED = "MainTabHostActivity_Xiaomi_Guid_POPED";
    private static final String V5 = "v5";
    /**
     * Resolved once when the class is loaded, so the service locator must already hold a
     * CounterStore by then.
     */
    private static final CounterStore SETTING_CACHE =
            ServiceLocator.getInstance().getService(CounterStore.class);

    private Button mBtnWantMark;
    private LinearLayout mLLMyAchievement;
    private ScoreItemView mBlockSmsItem;
    private ScoreItemView mBlockCallItem;
    private ScoreItemView mBlackListItem;
    private ScoreItemView mWhiteListItem;
    private ValdatraActionBar mActionBar;
    /**
     * Counts onResume passes through initNumber; while it is 0 or 1 the numbers animate, and from
     * the third resume on they are set directly.
     */
    private int showNumberPlayAnimFlag = 0;
    private volatile int mCurProcess = 0;

    private ScoreItemView mBackUpItem;
    private TextView mUpdateTextInfo;
    private PassportService2 mAccount;
    private TextView mPercent;
    private CallLogManager mMarkService;
    private ViewGroup mEntireView;

    private long mCurLoadTime;
    /**
     * Written from the close button's click handler and read across threads, hence volatile;
     * onCreate and the close button both reset it to 0.
     */
    private volatile long mTimeStamp;
    private LinearLayout mLLMarkNumberItem;

    private SceneryView mSceneryView;
    private ProgressBar mProgressBar;
    private View mProgressCloseBtn;
    private SlgRunningNumberTextView mTvMarkNumber;
    private SlgRunningNumberTextView mTvHelpNumber;
    private boolean isHonor6 = false;
    private ScoreItemView backupContactItem;

    /**
     * Receives the sync manager's completion broadcast, whose action and result extra key are the
     * same two constants startBackUpLoad hands to startForceDataSyncWork; registered in onStart
     * and unregistered in onStop, so results arriving while stopped are not shown here.
     */
    private BroadcastReceiver listener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(BACKUP_REFRESH_BROADCAST)) {
                // A result that arrives under 900 ms after startBackUpLoad stamped mCurLoadTime is
                // re-sent as the same broadcast, so it comes back here and is checked again until
                // the loading state has been visible for at least 900 ms; for example, a result at
                // 300 ms is re-sent until the elapsed time reaches 900.
                if(System.currentTimeMillis() - mCurLoadTime < 900) {
                    context.sendBroadcast(intent);
                } else {
                    // A missing result extra counts as a failure, because the default is false.
                    boolean ret = intent.getBooleanExtra(BACKUP_RESULT_BROADCAST,false);
                    if (ret) {
                        PingbackService.getInst().increamentPingBackCount("passport_index_synchronize");
                        Toast.makeText(ScoreActivity.this, "已完成同步", Toast.LENGTH_SHORT).show();
                        // Shows the current time rather than reading it back from the sync
                        // manager, so the subtitle updates immediately.
                        showBackUpTime(System.currentTimeMillis());
                    } else {
                        PingbackService.getInst().increamentPingBackCount("passport_index_failure");
                        showBackUpFail();
                    }
                }
            }
      }
   };
    /**
     * Lets other components bring the user to the blocked-call or blocked-SMS lists by
     * broadcasting SHOW_BLOCK_CALL or SHOW_BLOCK_SMS; registered in onCreate and unregistered in
     * onDestroy, so it stays active while the activity is stopped.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (SHOW_BLOCK_CALL.equals(action)) {
                // play animation and show blocked Call
                ViewUtil.postDelayed(mBlockSmsItem, 100, new Runnable() {

                    @Override
                    public void run() {
                        showBlockCall();
                    }
                });
            } else if (SHOW_BLOCK_SMS.equals(action)) {
                // play animation and show blocked SMS
                ViewUtil.postDelayed(mBlockSmsItem, 100, new Runnable() {

                    @Override
                    public void run() {
                        // Same choice as a click on the SMS tile: without default-SMS
                        // authorization the user is sent to the guide that asks for it instead of
                        // the list.
                        if (DefaultSmsHelper.isUnauthorized()) {
                            setDefaultSmsApp();
                        } else {
                            showBlockSMS();
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set basic settings
        setContentView(R.layout.main_tab_my_layout);
        // The account service is needed by refreshBackupInfo further down, so it must be fetched
        // before that call.
        mAccount = getAccountService();
        mEntireView = (ViewGroup) findViewById(R.id.score_layout_entire);
        mTimeStamp = 0;
        mPercent = (TextView)findViewById(R.id.number_update_progress_percent);
        mProgressCloseBtn = findViewById(R.id.number_update_close);
        mProgressCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the timestamp before removing the frame marks the update as dismissed.
                mTimeStamp = 0;
                removeDataUpdateFrame();
            }
        });
        mUpdateTextInfo = (TextView)findViewById(R.id.number_update_info);
        mProgressBar = (ProgressBar)findViewById(R.id.number_update_progress);
        mMarkService = ServiceLocator.getInstance().getService(CallLogManager.class);
        lv_assistant_textarea = (LinearLayout)findViewById(R.id.main_tab_assistant);
        lv_assistant_textarea.setOnClickListener(this);
        tv_assistant_textarea = (TextView) findViewById(R.id.main_tab_assistant_extrainfo);
        tv_assistant_textarea.setOnClickListener(this);
        // initScoreItem and initBlockItemList must run before refreshBackupInfo, which writes to
        // the backup tile found in initBlockItemList.
        initScoreItem();
        // block and black service
        initBlockItemList();
        // 小米厂商引导
        showXiaomiGuid();
        // 华为厂商引导
        showHuaweiGuid();
        initActionBar();
        refreshBackupInfo();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SHOW_BLOCK_CALL);
        filter.addAction(SHOW_BLOCK_SMS);
        registerReceiver(mReceiver, filter);
        CommonUtils.registerEventBus(this);
    }
    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        CommonUtils.unregisterEventBus(this);
        super.onDestroy();
    }
    /**
     * Chooses the backup tile subtitle: a sign-in prompt without an account, otherwise the last
     * sync time or the never-synced text.
     */
    void refreshBackupInfo() {
        if(!mAccount.isLoggedIn()) {
            showBackupNoAccount();
        } else {
            showBackUpTime();
        }
    }

    private void showBackupNoAccount(){
        // Clears any spinner left by a sync that was started before the account went away.
        mBackUpItem.hideLoading();
        mBackUpItem.setSubTitle(getResources().getString(R.string.score_backup_and_syn_info));
    }

    private void initScoreItem() {
        mLLMarkNumberItem = (LinearLayout) findViewById(R.id.main_tab_my_marknumber);
        mTvMarkNumber = (SlgRunningNumberTextView) findViewById(R.id.main_tab_my_tv_markcount);
        mTvHelpNumber = (SlgRunningNumberTextView) findViewById(R.id.main_tab_my_tv_helpcount);
        // SceneryView is created in code rather than found in the layout; showAccountInfo later
        // uses it to refresh the avatar.
        mSceneryView = new SceneryView(this);
    }


    private void initBlockItemList() {
        mBlockSmsItem = (ScoreItemView) findViewById(R.id.main_tab_my_blocksms);
        mBlockCallItem = (ScoreItemView) findViewById(R.id.main_tab_my_blockphone);
        mBlackListItem = (ScoreItemView) findViewById(R.id.main_tab_my_blacklist);
        mBackUpItem = (ScoreItemView) findViewById(R.id.main_tab_my_backup_and_syn);
        mWhiteListItem = (ScoreItemView) findViewById(R.id.main_tab_my_whitelist);
        mWhiteListItem.setTitle("白名单");
        backupContactItem = (ScoreItemView) findViewById(R.id.backup_contact_item);
        backupContactItem.setTitle(getResources().getString(R.string.score_backup_contacts));
        // Rotates the subtitle variant of both blocked tiles on every onCreate: a stored choice of
        // 4 gives variant 4 % 3 = 1 and stores 5, so the next creation shows variant 2.
        int blockedStyle = ShowCountStore.getInstance().getSubtitleChoice();
        mBlockSmsItem.setSubTitle(blockedStyle % 3);
        mBlockCallItem.setSubTitle(blockedStyle % 3);
        ShowCountStore.getInstance().setSubtitleChoice(blockedStyle + 1);
        mBlockSmsItem.setOnClickListener(this);
        mBlockCallItem.setOnClickListener(this);
        mBlackListItem.setOnClickListener(this);
        mBackUpItem.setOnClickListener(this);
        mWhiteListItem.setOnClickListener(this);
        backupContactItem.setOnClickListener(this);
    }

    private void initActionBar() {
        mActionBar = (ValdatraActionBar) findViewById(R.id.main_tab_my_action_bar);
        // Bound with a null first argument; the back button and title are hidden because this
        // screen is a tab root.
        mActionBar.bindActivity(null, this);
        mActionBar.hideBackButton();
        mActionBar.hideTitle();
        mActionBar.setRightButton(R.drawable.action_bar_setting, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Freezes the action bar switch while settings are open; onResume sets it back to
                // false.
                mActionBar.setFrozenSwitch(true);
                Intent intent = new Intent(ScoreActivity.this, SettingActivity.class);
                startActivity(intent);
                PingbackService.getInst().increamentPingBackCount("My_set");
            }
        });
    }

    @Override
    protected void onResume() {
        getFlurry().onPageStart("我的");
        super.onResume();
        // Steps in onResume run in order; refreshNewFlag runs after needShowSmsExtraInfo, so it
        // can show the SMS new flag again even though needShowSmsExtraInfo just hid it for
        // unauthorized SMS.
        initNumber();
        // Each resume creates and registers another mark listener through checkAchievement.
        checkAchievement();
        needShowSmsExtraInfo();
        refreshNewFlag();
        showAccountInfo();
        mActionBar.setFrozenSwitch(false);
        mActionBar.refresh();
        refreshBackupInfo();
        initText(tv_assistant_textarea);

        // Caches the account id in preferences under the key "sigd" only when it is non-empty, so
        // an earlier stored value is kept after sign-out.
        if (mAccount != null && !TextUtils.isEmpty(mAccount.getSgid())) {
            PreferenceUtil2.putValue(this, "sigd", mAccount.getSgid());
        }
    }
    private void showAccountInfo() {
        mSceneryView.refreshAvatar();
    }

    private void removeDataUpdateFrame() {
        // Posted with zero delay so removal happens in a later pass of the view's message queue;
        // the null check makes repeated calls harmless once the frame is gone.
        ViewUtil.postDelayed(mEntireView, 0, new Runnable() {

            @Override
            public void run() {
                View dataUpdateFrame = getDataUpdateFrame();
                if (dataUpdateFrame != null) {
                    mEntireView.removeView(dataUpdateFrame);
                }
                // Shows the action bar again once the update frame is removed.
                mActionBar.setVisibility(View.VISIBLE);
            }
        });
    }

    private View getDataUpdateFrame() {
        return findViewById(R.id.number_data_update_frame);
    }


    private void needShowSmsExtraInfo() {
        // Without default-SMS authorization the tile shows its extra info and hides the new flag.
        if (DefaultSmsHelper.isUnauthorized()) {
            mBlockSmsItem.hideNewFlag();
            mBlockSmsItem.showExtraInfo();
        } else {
            mBlockSmsItem.hideExtraInfo();
        }
    }

    private void needShowAchievement(boolean needShow) {
        // Views are looked up lazily on the first call and reused afterwards.
        if (mBtnWantMark == null || mLLMyAchievement == null) {
            mBtnWantMark = (Button) findViewById(R.id.main_tab_my_btn_wantmark);
            mLLMyAchievement = (LinearLayout) findViewById(R.id.main_tab_my_achievement);
        }
        // With no marks yet the tile offers the want-mark button; otherwise it shows the
        // achievement panel and makes the mark-count row clickable.
        if (needShow) {
            mBtnWantMark.setVisibility(View.VISIBLE);
            mBtnWantMark.setOnClickListener(this);
            mLLMyAchievement.setVisibility(View.GONE);
        } else {
            mBtnWantMark.setVisibility(View.GONE);
            mLLMyAchievement.setVisibility(View.VISIBLE);

            mLLMarkNumberItem.setOnClickListener(this);
        }
    }

    @Override
    protected void onPause() {
        getFlurry().onPageEnd("我的");
        super.onPause();

    }

    private int getHelpCount() {
        return MarkManager.getInstance().getHelpCount();
    }

    private int getMarkedCount() {
        return MarkManager.getInstance().getMarkedCount();
    }

    /**
     * Reads the counts synchronously from the mark manager and blocking stores; the call tile adds
     * black-list calls and short calls, for example 7 black-list calls plus 2 short calls shows 9.
     */
    private void initNumber() {
        int markCount = getMarkedCount();
        int helpCount = getHelpCount();
        int blockedSmsCount = SmsBlockHelper.getBlockedCount();
        int blockedCallLogCount = BlockCallStats.getInstance().getBlackCallCount();
        int otherBlockedCallCount = BlockCallStats.getInstance().getShortCallCount();
        // Only the first two passes animate the numbers; later passes set the text directly.
        if(showNumberPlayAnimFlag <= 1) {
            mTvHelpNumber.playNumber(helpCount);
            mTvMarkNumber.playNumber(markCount);
        } else {
            mTvHelpNumber.setText(String.valueOf(helpCount));
            mTvMarkNumber.setText(String.valueOf(markCount));
        }

        mBlockSmsItem.setCount(blockedSmsCount,(showNumberPlayAnimFlag<=1));
        mBlockCallItem.setCount(blockedCallLogCount + otherBlockedCallCount,(showNumberPlayAnimFlag<=1));
        showNumberPlayAnimFlag ++;
        // A mark count of zero switches the section to the want-mark button.
        needShowAchievement(markCount == 0);
    }


    /**
     * Registers a fresh listener on the call-log manager from a background task; state changes
     * then reach showAndSave through TaskExecutor.post, which refreshes the numbers and stores
     * them.
     */
    public void checkAchievement() {
        final CallLogListener listener = new CallLogListener() {

            @Override
            public void onStatusChanged(PhoneNumberInfo phone, final CallLogState callLogState) {
                TaskExecutor.getInstance().post(new Runnable() {

                    @Override
                    public void run() {
                        showAndSave(callLogState);
                    }
                });
            }

            @Override
            public void onCountChanged(PhoneNumberInfo phone, int totalCount) {

            }
        };
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                mMarkService.addListener(listener);
            }
        });
    }

    /**
     * Runs getprop through a shell and returns the first output line, or null when the command
     * fails or prints nothing.
     */
    private String getSystemProperty(String propName) {
        String line = null;
        BufferedReader input = null;
        try {
            String[] command = {"sh", "-c", "getprop " + propName};
            Process p = Runtime.getRuntime().exec(command);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }
	
	private void showXiaomiGuid() {
        boolean isXiaomi = false;
        // The flag is written before the device check, so the check runs only once per install
        // whatever the device turns out to be.
        boolean poped = SharedPrefs.getInstance().getBoolean(XIAOMI_GUID_POPED, false);
        if (!poped) {
            SharedPrefs.getInstance().putBoolean(XIAOMI_GUID_POPED, true);
            String miuiVersion = getSystemProperty("ro.miui.ui.version.name");
            // Matches only a MIUI version name equal to v5 after lowercasing, so other MIUI
            // versions get no guide.
            isXiaomi = !TextUtils.isEmpty(miuiVersion) && miuiVersion.toLowerCase().equals(V5);
            if (isXiaomi) {
                mShowBrandGuide = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ScoreActivity.this, GuidBaseActivity.class);
                        ScoreActivity.this.startActivity(intent);
                    }
                };
                // Posted with a 5 ms delay on the decor view, which lets onBackPressed remove it
                // before it starts the guide.
                getWindow().getDecorView().postDelayed(mShowBrandGuide, 5);
            }
        }
    }

    /**
     * Holds the pending guide launch so onBackPressed can cancel it; it is cleared only on Back,
     * not after the runnable runs.
     */
    private Runnable mShowBrandGuide;
    private void showHuaweiGuid() {
        boolean isHuaWeiDevice = false;
        boolean poped = SharedPrefs.getInstance().getBoolean(HUAWEI_GUID_POPED, false);
        if (!poped) {
            SharedPrefs.getInstance().putBoolean(HUAWEI_GUID_POPED, true);
            // Detection compares the start of Build.DISPLAY against a fixed set of display
            // prefixes; H60 also sets isHonor6.
            String systemVersion = Build.DISPLAY;
            if (!TextUtils.isEmpty(systemVersion)
                    && (systemVersion.startsWith("H30")
                    || systemVersion.startsWith("G750")
                    || systemVersion.startsWith("P7-L")
                    || systemVersion.startsWith("MT1-T")
                    || systemVersion.startsWith("H60"))){
                isHuaWeiDevice = true;
                if (systemVersion.startsWith("H60")) {
                    isHonor6 = true;
                }
            }
            if (isHuaWeiDevice){
                mShowBrandGuide = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ScoreActivity.this, HuaweiGuidActivity.class);
                        // The Honor 6 flag is read when the runnable runs, so it reflects the
                        // value set during this check.
                        intent.putExtra("intent_is_huawei_honor_6", isHonor6);
                        ScoreActivity.this.startActivity(intent);
                    }
                };
                getWindow().getDecorView().postDelayed(mShowBrandGuide, 5);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Removes a guide that has not started yet, so pressing Back right after creation leaves
        // without opening it.
        if (mShowBrandGuide != null) {
            getWindow().getDecorView().removeCallbacks(mShowBrandGuide);
            mShowBrandGuide = null;
        }
        super.onBackPressed();
    }

    private TextView tv_assistant_textarea;
    private LinearLayout lv_assistant_textarea;
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }
    Dialog dialog;
    @Override
    public void onClick(View v) {
        // Dispatches clicks from every view that registered this activity as its listener.
        switch (v.getId()) {
            case R.id.main_tab_my_btn_wantmark:
                showMarkMissCalllList();
                PingbackService.getInst().increamentPingBackCount("My_wmk");
                break;
            case R.id.main_tab_my_marknumber:
                showMarkPhoneList();
                PingbackService.getInst().increamentPingBackCount("My_mk");
                break;
            case R.id.main_tab_my_blocksms:
                // Unauthorized SMS access sends the user to the default-SMS guide instead of the
                // blocked-SMS list, matching the SHOW_BLOCK_SMS broadcast path.
                if (DefaultSmsHelper.isUnauthorized()) {
                    setDefaultSmsApp();
                } else {
                    showBlockSMS();
                }
                break;
            case R.id.main_tab_my_blockphone:
                showBlockCall();
                break;
            case R.id.main_tab_my_blacklist:
                toBlackList();
                break;
            case R.id.main_tab_my_whitelist:
                toWhiteList();
                break;
            case R.id.main_tab_my_backup_and_syn:
                onBackUpItemClick();
                break;
            case R.id.backup_contact_item:
                startActivity(new Intent(this, ContactBackupActivity.class));
                break;
            case R.id.main_tab_assistant:
                // The assistant row is told apart by its displayed text: the bind prompt that
                // initText and unbind set means no number is bound yet, so verification opens;
                // otherwise assistant settings open. Comparing the text with toString ignores the
                // underline span.
                if ("绑定号码启用助理".equals(tv_assistant_textarea.getText().toString())) {
                    openVerifyActivity();
                } else {
                    CommonUtils.sendPingbackFlagged("me_sttn_ch", 1,this);
                    startActivity(new Intent(this, AssistantSettingActivity.class));
                }

                break;
            case R.id.main_tab_assistant_extrainfo:
                // With a bound number, tapping the number opens the large confirm dialog, whose
                // affirm button unbinds it.
                if("绑定号码启用助理".equals(tv_assistant_textarea.getText().toString())){
                    CommonUtils.sendPingbackFlagged("me_bind_ch", 1, this);
                    openVerifyActivity();
                    break;
                }
                CommonUtils.sendPingbackFlagged("me_ubind_ch", 1, this);
                dialogShow(R.layout.dialog_large_layout);
                break;
            default:
                break;
        }
    }

    private void testFun() {
        Intent intent = new Intent(this, PermissionStateActivity.class);
        startActivity(intent);
    }

    private void testSMS(String number,String content) {
        IncomingSmsHandler incomingSmsHandler = ServiceLocator.getInstance().getService(IncomingSmsHandler.class);
        PhoneNumberInfo numberInfo = null;
        try {
            numberInfo = ServiceLocator.getInstance().getService(
                    NumberLookup.class).lookupByNumber(number);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        BlockResult result = incomingSmsHandler.checkBlock(numberInfo, content, 101);
        Log.e("Demo","testSMS: "+ result.block);
        if (result.block) {
            long time = System.currentTimeMillis();
            try {
                BlockedCallServices.getCallInfo().insertSms(number, "", time, content, 1,0, 0, "", 1, false);
                BlockedCallServices.refreshNotifications();
            } catch (Exception e) {
                e.printStackTrace();
            }
            int countBlockedSms = SETTING_CACHE.getInt(SETTING_COUNT_BLOCKED_SMS, 0);
            SETTING_CACHE.putInt(SETTING_COUNT_BLOCKED_SMS, countBlockedSms + 1);
        }
    }

    /**
     * Tapping the backup tile syncs immediately when signed in; otherwise it starts login, whose
     * success callback starts the sync.
     */
    private void onBackUpItemClick() {
        PingbackService.getInst().increamentPingBackCount("passport_index");
        if(mAccount.isLoggedIn()) {
            startBackUpLoad(false);
        } else {
            goLoginAccount();
        }
    }

    private void goLoginAccount() {
        // On success the listener starts a manual backup and registers another mark listener;
        // onComplete refreshes the avatar whatever the result.
        mAccount.login(this, new PassportManager.LoginListener() {

            @Override
            public void onComplete(boolean result) {
                PingbackService.getInst().increamentPingBackCount("passport_index_login");
                showAccountInfo();
            }

            @Override
            public void onError(String err) {
                // Login errors are only logged; the backup tile keeps its previous subtitle.
                Log.e("valdatra", "goLoginAccount:" + err);
            }

            @Override
            public void onLoginSuccess(String encryptedAuthToken) {
                startBackUpLoad(false);
                checkAchievement();
            }
        });
    }

    private void showBackUpTime() {
        // A last backup time of 0 means no sync has completed yet.
        long timeLong = ServiceLocator.getInstance().getService(IDataSyncManager.class).getLastBackUpTime();
        if (timeLong == 0) {
            mBackUpItem.setSubTitle("还未同步，请点击同步数据。");
            mBackUpItem.hideLoading();
        }else{
            showBackUpTime(timeLong);
        }
    }
    private void showBackUpTime(long timeLong){
        // Formats as year, month and day separated by dots, dropping the time of day.
        String curTime = TimeFormatter.format(timeLong,"yyyy.MM.dd");
        mBackUpItem.setSubTitle("上次同步时间：" + curTime);
        mBackUpItem.hideLoading();
    }

    private void showBackupLoadInfo() {
        mBackUpItem.setSubTitle("正在进行备份同步");
        mBackUpItem.showLoading();
    }

    private KeyValueStore getSettingSvc() {
        return ServiceLocator.getInstance().getService(KeyValueStore.class);
    }

    /**
     * Manual requests (false) always run; automatic ones run only when the auto-backup setting is
     * on, which it is by default.
     */
    public void startBackUpLoad(boolean isAutoUpload) {
        if(!isAutoUpload || getSettingSvc().getBoolean("key_auto_backup_setting_state",true)) {
            showBackupLoadInfo();
            // Stamps the start time the completion receiver uses for its 900 ms minimum display of
            // the loading state.
            mCurLoadTime = System.currentTimeMillis();
            // Passes the refresh action and result extra key so the sync manager answers with the
            // broadcast the listener field is filtering for.
            ServiceLocator.getInstance().getService(IDataSyncManager.class).startForceDataSyncWork(BACKUP_REFRESH_BROADCAST,BACKUP_RESULT_BROADCAST);
        }
    }

    @Override
    protected void onStart() {
        // The receiver is registered before super.onStart and unregistered in onStop, so each
        // start pairs with one stop.
        initBroadCast();
        super.onStart();
    }
    @Override
    protected void onStop() {
        unregisterReceiver(listener);
        super.onStop();
    }

    private void initBroadCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BACKUP_REFRESH_BROADCAST);
        registerReceiver(listener, filter);
    }
    private PassportService2 getAccountService() {
        return ServiceLocator.getInstance().getService(PassportService2.class);
    }

    protected void showBackUpFail() {
        mBackUpItem.hideLoading();
        Toast.makeText(this,getResources().getString(R.string.score_backup_and_syn_fail),Toast.LENGTH_SHORT).show();
        // Falls back to the stored last sync time after the failure toast.
        showBackUpTime();
    }


    private void toBlackList() {
        startActivity(new Intent(this, BlackListActivity.class));
    }
    private void toWhiteList() {
        Intent intent = new Intent(this, BlackListActivity.class);
        // The white list reuses the black-list screen, switched by the "white" extra.
        intent.putExtra("white", true);
        startActivity(intent);
    }

    private void setDefaultSmsApp() {
        PingbackService.getInst().increamentPingBackCount("AIN");
        startActivity(new Intent(this, MessageBlockGuidActivity.class));
    }

    private void refreshNewFlag() {
        // Each tile's new flag reflects whether its store holds any unseen entries; zero hides it.
        if (ServiceLocator.getInstance().getService(CallLogDao.class).getCallStore().getNewCallCount() == 0) {
            mBlockCallItem.hideNewFlag();
        } else {
            mBlockCallItem.showNewFlag();
        }
        if (ServiceLocator.getInstance().getService(CallLogDao.class).getSmsStore().getNewSmsCount() == 0) {
            mBlockSmsItem.hideNewFlag();
        } else {
            mBlockSmsItem.showNewFlag();
        }
    }

    private void showBlockCall() {
        startActivity(new Intent(this, BlockedPhoneActivity.class));
    }

    private void showMarkMissCalllList(){
        Intent intent = new Intent(this, MarkMissCallListActivity.class);
        // Passes the pingback key for the target screen to report on a successful mark.
        intent.putExtra("mark_success_pingback", "My_smk");
        startActivity(intent);
    }

    private void showMarkPhoneList(){
        Intent intent = new Intent(this, MarkCallByMeListActivity.class);
        // Sends the marked count as a string extra.
        intent.putExtra("key_tag_count", "" + getMarkedCount());
        startActivity(intent);
    }

    private void showBlockSMS(){
        startActivity(new Intent(this, BlockSmsActivityNewStyle.class));
    }


    private void showAndSave(CallLogState state) {
        // Missed maps to the help count and total to the mark count; the blocked value is passed
        // on as the rank limit.
        int helpCount = state.getMissed();
        int markCount = state.getTotal();
        mTvHelpNumber.setText(String.valueOf(helpCount));
        mTvMarkNumber.setText(String.valueOf(markCount));

        needShowAchievement(markCount == 0);
        saveMarkToTable(markCount, helpCount, state.getBlocked());
    }

    /**
     * Persists the counts on a background task; the rank is stored only when the limit is zero or
     * more, so a negative value leaves the saved rank unchanged.
     */
    private void saveMarkToTable(final int markCount, final int helpCount,final long oldMarkLimit) {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                MarkManager.getInstance().setMarkCounts(markCount, helpCount);
                if(oldMarkLimit >= 0){
                    MarkManager.getInstance().setMarkRank(oldMarkLimit);
                }
            }
        });
    }
    private void initText(TextView tv_assistant_textarea) {
        // A missing preference yields the default "-1", which, like an empty string, shows the
        // bind prompt instead of a number.
        String phoneNumber  = (String) PreferenceUtil2.get(this, "PHONE_NUMBER", "-1");
        if(TextUtils.isEmpty(phoneNumber) || "-1".equals(phoneNumber)) {
            tv_assistant_textarea.setText(getSpannableString("绑定号码启用助理"));
        } else {
            tv_assistant_textarea.setText(getSpannableString(phoneNumber));
        }
    }

    /**
     * The affirm button branches on the layout: dialog_layout leads to phone verification, any
     * other layout unbinds the number shown in the assistant text; onClick only passes
     * dialog_large_layout, so affirm unbinds.
     */
    private void dialogShow(final int layoutId) {
        dialog = new CustomDialog.Builder(this)
                .cancelTouchout(false)
                .view(layoutId)
                .style(R.style.MyDialog)
                .addViewOnclick(R.id.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field is assigned by build() before show(), so both buttons cancel
                        // the dialog that was shown.
                        dialog.cancel();
                    }
                })
                .addViewOnclick(R.id.affirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (R.layout.dialog_layout == layoutId) {
                            openVerifyActivity();
                        }else{
                            new QuariRioUserConfigPresenter(ScoreActivity.this, tv_assistant_textarea.getText().toString()).unBindService(tv_assistant_textarea);
                        }
                        dialog.cancel();
                    }
                })
                .build();
        dialog.show();
    }


    private void openVerifyActivity() {
        Intent intent = new Intent();
        intent.putExtra("action", ScoreActivity.class.getSimpleName());
        intent.setClass(this, VerifyPhoneNumberActivity.class);
        // Request code 100 ties this launch to the check in onActivityResult.
        startActivityForResult(intent, 100);
    }

    /**
     * Runs on the main thread because it writes to a view; subscription lasts from onCreate to
     * onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unbind(UnbindEvent event){
        // Restores the bind prompt as plain text, without the underline initText adds; onClick
        // compares only the text, so both forms count as unbound.
        tv_assistant_textarea.setText("绑定号码启用助理");
        Logger2.log("ScoreActivity","unbind service");
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 100 from the verify screen with data updates the number; other
        // results leave the text as it was.
        if (requestCode == 100 && resultCode == 100) {
            if (null != data) {
                String number = data.getStringExtra("number");
                     tv_assistant_textarea.setText(getSpannableString(number));
            }
        }
    }


    private SpannableString getSpannableString(String str) {
        SpannableString spannableString = new SpannableString(str);
        // Underlines the whole string from index 0 to its length, so an empty string gets an empty
        // span.
        spannableString.setSpan(new UnderlineSpan(),0,str.length(), 0);
        return  spannableString;
    }
}
