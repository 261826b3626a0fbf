/*
 * Hosts the main screen as a tab activity over AnimationTabHost. It picks the tab to show from the
 * launch intent, later intents, saved state or a tab index stored in SharedPrefs. onCreate
 * registers a push receiver, starts push, inflates the layout and calls initTabs before any tab is
 * selected. A request for a tab either switches at once or, through handleExtras, stores
 * init_tab_index, which applyPendingTab consumes in onResume and onNewIntent. onDestroy clears the
 * stored index and unregisters the receiver.
 */
package com.evrovan.valdatra.app.tabhost;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.sg.quaririo.event.HangUpEvent;
import com.sg.quaririo.event.AssistantRefreshEvent;
import com.sg.valdatra.R;
import com.evrovan.valdatra.app.bootstrap_ad.BootStrapAdManager;
import com.evrovan.valdatra.app.bootstrap_ad.banner.BannerAdManager;
import com.evrovan.valdatra.app.contacts.ContactPagerActivity;
import com.evrovan.valdatra.app.flurry.FlurryReporter2;
import com.evrovan.valdatra.app.startup.StartupManager;
import com.evrovan.valdatra.app.startup.ShortcutInstaller;
import com.evrovan.valdatra.app.notifications.NotificationCenter;
import com.evrovan.valdatra.app.ui.guide.PermissionStateActivity;
import com.evrovan.util.ViewUtil;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.push.PushMessageReceiver;
import com.evrovan.udp.push.PushManager;
import com.lormetec.util.HandlerThreadPool;

import org.greenrobot.eventbus.EventBus;

public class MainTabHostActivity extends TabActivity implements TabHost.OnTabChangeListener{
    /**
     * Last value read from init_tab_index by applyPendingTab; -1 means no tab is pending.
     */
    private int pendingTabIndex = -1;
    private AnimationTabHost tabHost;
    private FrameLayout tabBackground;
    private PushMessageReceiver pushReceiver;
    private boolean hasPendingNotification = false;

    private void selectTabFromIntent(Intent intent){
        if(intent != null){
            try{
                int selectTabIndex =  intent.getIntExtra("init_tab_index", 0);
                // Out-of-range indices fall back to tab 0: an init_tab_index of 7 or -2 shows tab
                // 0. Any exception from the switch is printed and swallowed.
                selectTabIndex = selectTabIndex>=tabHost.maxTabCount || selectTabIndex <0? 0 : selectTabIndex;
                tabHost.setCurrentTab(selectTabIndex);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause(){
        // Sets the transition for this pause and releases the startup ad resources under a tag
        // naming the caller.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        BootStrapAdManager.getInstance().release("TabOnPause");
        super.onPause();
    }

    private FlurryReporter2 getFlurryService() {
        return ServiceLocator.getInstance().getService(FlurryReporter2.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BootStrapAdManager.getInstance().preloadBanners();
        pushReceiver = new PushMessageReceiver();
        // The receiver listens for four push-service actions: connected, disconnected, bind result
        // and message click. It stays registered until onDestroy.
        IntentFilter pushIntentFilter = new IntentFilter();
        pushIntentFilter.addAction("com.evrovan.pushservice.action.pushstate.conn");
        pushIntentFilter.addAction("com.evrovan.pushservice.action.pushstate.unconn");
        pushIntentFilter.addAction("com.evrovan.pushservice.action.bind.RECEIVE");
        pushIntentFilter.addAction("com.evrovan.pushservice.action.message.CLICK");
        registerReceiver(pushReceiver, pushIntentFilter);

        // Push is initialized and bound with the application context, then marked active for this
        // activity; onDestroy marks it inactive.
        PushManager.initialize(getApplicationContext(),"valdatra");
        PushManager.bindPushService(getApplicationContext());
        PushManager.active(this);

        // The label of the activation report depends on whether the launch intent carries the
        // shortcut extra.
        boolean isStartupByShortCut = getIntent().getBooleanExtra("init_short_cut_key_ex",false);
        if(!isStartupByShortCut){
            getFlurryService().reportAppActivate("\u4e3b\u56fe\u6807");
        } else{
            getFlurryService().reportAppActivate("\u5176\u4ed6");
        }
        setContentView(R.layout.main_tabhost_layout);
        tabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);

        // initTabs needs the inflated layout and must run before any setCurrentTab below, which
        // relies on the tab text views and the added tabs.
        tabHost.initTabs();
        tabHost.setOnTabChangedListener(this);
        try {
            Intent startIntent = getIntent();
            // Only one source picks the first tab: a main-tab intent first, then a notification
            // click, then saved state. A saved index of 0 is skipped because tab 0 is already
            // current.
            if (isMainTabIntent(startIntent)) {
                selectTabFromIntent(startIntent);
            } else if (isNotificationClick(startIntent)) {
                handleNotificationIntent(startIntent);
            } else if (savedInstanceState != null) {
                int curTabIndex = savedInstanceState.getInt("MainTabHostActivityCurTabIndex");
                if (curTabIndex > 0) {
                    tabHost.setCurrentTab(curTabIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

		new StartupManager(this).runStartupTasks();
		// The SMS sign shows until onTabChanged stores false for this key on the first visit to
		// tab 2; the default of true shows it on first run.
		if (SharedPrefs.getInstance().getBoolean(
				"main_tab_host_show_sms_guid", true)) {
			tabHost.showSmsSign();
		}

		tabBackground = (FrameLayout) findViewById(R.id.v_tab_bg);
		// Extras on the launch intent may store a pending tab index, which onResume applies right
		// after onCreate.
		handleExtras(getIntent());
	}

	/**
	 * Pingbacks count immediately, but every tab switch runs 10 ms later, posted on tabHost. Block
	 * call and block SMS go to tab 4, act notifications and the yellow page to tab 3.
	 */
	private void handleNotificationIntent(final Intent intent) {
        if (isYellowPageIntent(intent)) {
            ViewUtil.postDelayed(tabHost, 10, new Runnable() {
                @Override
                public void run() {
                    showContactsWithKeyboard();
                }
            });
            PingbackService.getInst().increamentPingBackCount("notice_SS");
        } else if (isBlockCallIntent(intent)) {
            ViewUtil.postDelayed(tabHost, 10, new Runnable() {
                @Override
                public void run() {
                	tabHost.setCurrentTab(4);
                	Intent showBlockcallIntent = new Intent("show_block_call");
                	sendBroadcast(showBlockcallIntent);
                }
            });
            PingbackService.getInst().increamentPingBackCount("notice_DH");
		} else if(isBlockSmsIntent(intent)) {
			ViewUtil.postDelayed(tabHost, 10,  new Runnable() {
				@Override
				public void run() {
					tabHost.setCurrentTab(4);
					Intent showBlockSmsIntent = new  Intent("show_block_sms");
					sendBroadcast(showBlockSmsIntent);
				}
			});
			PingbackService.getInst().increamentPingBackCount("notice_DX");
		} else {
            // The act extra is read now and captured by the delayed task. This broadcast goes
            // through LocalBroadcastManager, so only receivers registered with it in this process
            // get it, unlike the global broadcasts in the other branches.
            final String actExtra = intent.getStringExtra("act_extra");
            ViewUtil.postDelayed(tabHost, 10, new Runnable() {
                @Override
                public void run() {
                    tabHost.setCurrentTab(3);
                    Intent actIntent = new Intent("intent_show_notify_act");
                    actIntent.putExtra("key_act", actExtra);
                    LocalBroadcastManager.getInstance(MainTabHostActivity.this).sendBroadcast(actIntent);
                }
            });
        }
    }

    private boolean isBlockCallIntent(Intent intent) {
    	return intent.getBooleanExtra("show_block_call",false);
    }

	private boolean isBlockSmsIntent(Intent intent) {
		return intent.getBooleanExtra("show_block_sms", false);
	}

    private boolean isYellowPageIntent(Intent intent){
        return intent.getBooleanExtra("is_click_from_notification_show_yellow", false);
    }

    protected void showContactsWithKeyboard() {
        // The contacts tab (3) must be current before the current activity is read.
        tabHost.setCurrentTab(3);
        try{
            ((ContactPagerActivity)getCurrentActivity()).showYellowPage();
        }catch (ClassCastException e){
            //just ignore it, it isn't important to check instanceof
        }
        // The keyboard broadcast is sent even when the current activity is not a
        // ContactPagerActivity.
        sendBroadcast(new Intent("show_input_keyboard"));
    }

    private boolean isNotificationClick(Intent intent){
        return intent.getBooleanExtra("is_click_from_notification", false);
    }

    private boolean isFromPushTag(Intent intent){
        return intent != null && intent.getBooleanExtra("is_from_push_tag", false);
    }

    /**
     * Started from onResume for as long as the main_tab_host_permission_211 flag is false.
     */
    private void startPermissionGuide() {
        startActivityForResult(new Intent(this, PermissionStateActivity.class), 9813);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate and onRestoreInstanceState read back.
        outState.putInt("MainTabHostActivityCurTabIndex", tabHost.getCurrentTab());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Unlike onCreate, restoring applies index 0 too.
            tabHost.setCurrentTab(savedInstanceState.getInt("MainTabHostActivityCurTabIndex"));
        }
    }

    @Override
    protected void onDestroy() {
        PushManager.inActive(this);
        // The stored index is reset to -1 so a pending tab does not carry over to the next launch.
        SharedPrefs.getInstance().putInt("init_tab_index", -1);
        new StartupManager(this).onAppTerminate();

		BootStrapAdManager.getInstance().release("TabOnDestroy");
		BannerAdManager.reset();
        super.onDestroy();
        // The reference is cleared after unregistering so no second unregister is attempted.
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
            pushReceiver = null;
        }
        // Stops the pooled handler thread kept for this class.
        HandlerThreadPool.quitHandlerThread(MainTabHostActivity.class);
    }

    private void applyPendingTab(){
        // A stored index in 0..4 is reset to -1 before the switch, so it applies only once; other
        // values stay stored and are ignored. Example: a missed-call notification stores 1, and
        // the next onResume shows tab 1 and clears the value. Exceptions from the switch are
        // ignored.
        pendingTabIndex = SharedPrefs.getInstance().getInt("init_tab_index", -1);
        if (pendingTabIndex >= 0 && pendingTabIndex < tabHost.maxTabCount) {
            SharedPrefs.getInstance().putInt("init_tab_index", -1);
            try {
                tabHost.setCurrentTab(pendingTabIndex);
            } catch (Exception ignor) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyPendingTab();
        // The permission guide opens on every resume while the flag is false, after the pending
        // tab has been applied.
        if(!SharedPrefs.getInstance().getBoolean("main_tab_host_permission_211", false)){
            startPermissionGuide();
        }
    }

   @Override
public void onRequestPermissionsResult(int requestCode, String[] permissions,
                int[] grantResults) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	Log.e("Demo",  "Main_NewIntent: ");
        super.onNewIntent(intent);
        // setIntent makes getIntent return this new intent from now on.
        setIntent(intent);
        // Only the first matching case runs: dial view, main-tab intent, notification click, push
        // tag, then phone assistant. The dial-view case is posted with a 10 ms delay, like the
        // notification cases.
        if (isFromDialView(intent)) {
        	Log.e("Demo",  "isFromDailView: ");
        	ViewUtil.postDelayed(tabHost, 10, new Runnable() {
				@Override
				public void run() {
					showContactsWithKeyboard();
				}
			});
        } else if (isMainTabIntent(intent)) {
            selectTabFromIntent(intent);
        } else if (isNotificationClick(intent)) {
            handleNotificationIntent(intent);
        } else if(isFromPushTag(intent)){
            selectTabFromIntent(intent);
            // After the tab switch, a non-empty sessionId posts a HangUpEvent for that session;
            // otherwise an AssistantRefreshEvent is posted.
            String sessionId = intent.getStringExtra("sessionId");
            if(sessionId != null && !TextUtils.isEmpty(sessionId)) {
                EventBus.getDefault().post(new HangUpEvent(sessionId));
            }else{
                EventBus.getDefault().post(new AssistantRefreshEvent());
            }
        } else if(intent.getBooleanExtra("is_from_phone_assist", false)) {
            selectTabFromIntent(intent);
        }

        // The pending tab is applied here because the extras just handled may have stored one;
        // when onResume applies it again, it finds -1.
        handleExtras(intent);
        applyPendingTab();
    }

	private boolean isFromDialView(Intent intent) {
		return intent != null && intent.getBooleanExtra("is_from_dail_view", false);
	}

    /**
     * A missed-call notification stores tab 1 as pending, dials the calling number if there is
     * one, cancels its notification and closes system dialogs. Otherwise any show_tab_index is
     * stored as pending, and applyPendingTab ignores -1 and any other value outside 0..4.
     */
    private void handleExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.getBoolean("intent_from_misscall_notification", false)) {
                SharedPrefs.getInstance().putInt("init_tab_index", 1);
                NotificationCenter nc = ServiceLocator.getInstance().getService(NotificationCenter.class);
                String fromNumber = extras.getString("intent_from_misscall_notification_number", null);
                if (!TextUtils.isEmpty(fromNumber)) {
                    DialUtil.dial(this, fromNumber);
                }
                if (nc != null) {
                    nc.cancel(fromNumber);
                }
                hasPendingNotification = true;
                PingbackService.getInst().increamentPingBackCount("FC_MND");
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } else if (intent.hasExtra("show_tab_index")) {
                int showTabIndex = extras.getInt("show_tab_index", -1);
                SharedPrefs.getInstance().putInt("init_tab_index", showTabIndex);
                hasPendingNotification = true;
            }
        }
    }

    /**
     * True for the main-tab action or for the shortcut extra set to true; a null intent gives
     * false.
     */
    private boolean isMainTabIntent(Intent intent){
		return intent != null
				&& ("valdatra.intent.action.MAINTAB_INTO".equals(intent.getAction()) || intent
						.getBooleanExtra("init_short_cut_key", false));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 9812 is handled: an OK result with a confirmation installs both shortcuts.
        if (requestCode == 9812) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                boolean isConfirm = data.getBooleanExtra("key_confirm_result", false);
                if (isConfirm) {
					ShortcutInstaller installer = new ShortcutInstaller(
							getApplicationContext());
                    installer.installHuangyeShortcut(true);
                    installer.installMessageShortcut(true);
                }
            }
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        int currentTab = tabHost.getCurrentTab();
        if(currentTab == 10) return;

        if(currentTab == 1 && !isNougatOrLater())
            return;
        // Each visit to tab 2 counts a pingback and hides the SMS sign, then stores false so
        // onCreate no longer shows it.
        if(currentTab == 2){
            PingbackService.getInst().increamentPingBackCount("tab_message");
            tabHost.hideSmsSign();
			SharedPrefs.getInstance().putBoolean(
					"main_tab_host_show_sms_guid", false);
        }
    }

    private boolean isNougatOrLater(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public void showSmsSign(){
        tabHost.showSmsSign();
    }
    
    /**
     * Forwards to the tab host, which swaps the dial tab's icon.
     */
    public void setDialpadState(boolean isShow) {
    	tabHost.setDialpadState(isShow);
    }

}
