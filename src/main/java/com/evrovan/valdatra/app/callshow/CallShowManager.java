/*
 * Shows a floating caller-information window during a phone call, and a recommendations screen
 * after the call ends. show(num, ...) records the call's parameters, stamps startTime as a token
 * and starts an asynchronous number lookup. Its CheckCallback logs the recognition source and
 * reports pingback counters. It may then run the block action when the number matches a block tag;
 * otherwise it creates the window through show(CallerInfo, int) or refreshes it through
 * updateCall. The window is a draggable overlay whose last vertical position is saved to
 * preferences, and dismiss or a token-checked auto-close task removes it. onCallEnd turns the
 * history entries kept from the last built info into extras for CallShowRecommendActivity, but
 * only for the matching number and call time.
 */
package com.evrovan.valdatra.app.callshow;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.evrovan.valdatra.app.blocked.BlockedCallServices;
import com.evrovan.valdatra.app.callrecord.dail.dualsim.DualSimManager;
import com.evrovan.valdatra.app.callshow.builder.CallShowInfoBuilder;
import com.evrovan.valdatra.app.callshow.model.CallShowInfo;
import com.evrovan.valdatra.app.callshow.recommend.CallShowRecommendActivity;
import com.evrovan.valdatra.app.callshow.view.CallShowView;
import com.evrovan.valdatra.app.flurry.FlurryReporter2;
import com.evrovan.valdatra.app.phone.BlockCallStats;
import com.evrovan.valdatra.app.phone.PhoneContext;
import com.evrovan.valdatra.app.startup.TestFlags;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.util.ViewUtil;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.app.util.SystemPropertyReader;
import com.evrovan.valdatra.core.locator.ValdatraSystem;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.framework.blocktag.BlockTagRegistry;
import com.evrovan.valdatra.framework.o.ValueLookup;
import com.evrovan.valdatra.framework.location.LocationInfo;
import com.evrovan.valdatra.framework.network.RequestBuilder;
import com.evrovan.valdatra.framework.telephony.CallStateStore;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoCache;
import com.evrovan.valdatra.framework.telephony.callstore.CallTypeTable;
import com.evrovan.valdatra.framework.telephony.callstore.IconLoadListener;
import com.evrovan.valdatra.framework.telephony.callstore.LookupCallback;
import com.evrovan.valdatra.framework.telephony.model.BusinessCallerInfo;
import com.evrovan.valdatra.framework.telephony.model.CacheRecord;
import com.evrovan.valdatra.framework.telephony.model.CallHistoryEntry;
import com.evrovan.valdatra.framework.telephony.model.CallStatus;
import com.evrovan.valdatra.framework.telephony.model.CallerInfo;
import com.evrovan.valdatra.framework.telephony.model.CountCallerInfo;
import com.evrovan.valdatra.framework.telephony.model.DefaultNamedItem;
import com.evrovan.valdatra.framework.telephony.model.NameOnlyInfo;
import com.evrovan.valdatra.framework.telephony.model.NamedCallerInfo;
import com.evrovan.valdatra.framework.telephony.model.NumberCallInfo;
import com.evrovan.valdatra.framework.telephony.model.PlainItem;
import com.evrovan.valdatra.framework.telephony.model.SearchResult;
import com.evrovan.valdatra.framework.telephony.model.SimpleCallerInfo;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class CallShowManager {
    /**
     * The singleton is created eagerly when the class is initialized, so the constructor's
     * ServiceLocator lookups run at that moment rather than on the first getInstance call.
     */
    private static volatile CallShowManager instance = new CallShowManager();

    private ValdatraSystem serviceContainer;
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private CallShowView callView;
    private CallInfoCache numberService;
    private DisplayMetrics displayMetrics;
    private TaskExecutor scheduler;

    private static final String[] excludedModels = new String[] {
            "SCH-N719"
    };

    /**
     * Caller info now on screen. CheckCallback sets it when the window is first shown and after
     * each update; updateCall and onCallEnd read it.
     */
    private CallerInfo currentNumber;

    /**
     * True once the first lookup result of the current call has created the window, so later
     * results go to updateCall. show(num, ...) and dismiss reset it.
     */
    private boolean hasShownCall;

    /**
     * Token of the current lookup. CheckCallback drops any result whose token differs, so a late
     * result from an earlier call cannot touch the window of a newer one.
     */
    private volatile long startTime;

    /**
     * Timestamp of the latest scheduleAutoClose. dismiss and show(num, ...) set it to 0, which
     * makes every pending AutoCloseTask a no-op.
     */
    private volatile long closeToken;
    /**
     * True from show(num, ...) until dismiss. Lookup results that arrive while it is false are not
     * shown.
     */
    private boolean active;
    /**
     * Call begin time passed to show(num, ...). onCallEnd proceeds only when its time argument
     * equals this value.
     */
    private volatile long callTime;
    /**
     * Set on dismiss from callView.isClicked(). While it is true, onCallEnd does nothing.
     */
    private boolean skipClose;
    /**
     * History entries from the last built CallShowInfo. onCallEnd consumes them once and then
     * sets this to null.
     */
    private List<CallHistoryEntry> pendingItems;

    private BlockTagRegistry tagService;

    /**
     * CheckCallback.tryTagBlock runs this when the displayed text matches a block tag. When it is
     * null, no tag blocking is attempted.
     */
    private Runnable onBlockedAction;

    /**
     * Used only when isInbound is true: 1 selects the SIM one name, any other positive value
     * selects SIM two, and 0 or less shows no card label.
     */
    private int simSlot;
    /**
     * Holds the outgoingCall argument of show(num, ...). show(CallerInfo, int) passes its negation
     * to CallShowView and adds the SIM label only when it is true.
     */
    private boolean isInbound;
    private ValueLookup configService;
    private CallShowRingController audioTask;
    /**
     * touchStartY and windowStartY are captured at ACTION_DOWN, and each MOVE offsets from them,
     * so the window follows the finger relative to where the press began.
     */
    private float touchStartY;
    private int windowStartY;

    private FlurryReporter2 eventLogger;

    /**
     * Runs once, during class initialization, and pulls every collaborator from the service
     * locator.
     */
    private CallShowManager() {
        serviceContainer = ServiceLocator.getInstance();
        context = serviceContainer.getContext();
        numberService = serviceContainer.getService(CallInfoCache.class);
        scheduler = serviceContainer.getService(TaskExecutor.class);
        tagService = serviceContainer.getService(BlockTagRegistry.class);
        configService = serviceContainer.getService(ValueLookup.class);
        initDefaults();
        eventLogger = ServiceLocator.getInstance().getService(FlurryReporter2.class);
    }

    public static synchronized CallShowManager getInstance() {
        return instance;
    }

    private void initDefaults() {
    }

    private boolean isSpecialDevice() {
        String model = Build.MODEL;
        return "SM-G9006V".equalsIgnoreCase(model) || "SM-G9009D".equalsIgnoreCase(model)
                || "SM-G9008V".equalsIgnoreCase(model) || "SM-G9098".equalsIgnoreCase(model);
    }

    /**
     * Initial y when no position has been saved. It is 75dp when the MIUI version name is "v6",
     * 135dp on the models listed in isSpecialDevice, 115dp on API 21, and 0 otherwise. Only a
     * nonzero value is converted to pixels.
     */
    private int defaultYPosition() {
        String rom = SystemPropertyReader.getSystemProperty("ro.miui.ui.version.name");
        int dp = 0;
        if (!TextUtils.isEmpty(rom) && rom.equalsIgnoreCase("v6")) {
            dp = 75;
        } else if (isSpecialDevice()) {
            dp = 135;
        } else {
            try {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) { // Android 5.0
                    dp = 115;
                }
            } catch (Exception e) {
            }
        }
        return dp != 0 ? DensityUtil.dpToPx(context, dp) : 0;
    }

    /**
     * Clamps windowStartY + dy into the range 0 to heightPixels - 25 - view height. Example: with
     * a height of 1920 and a 300 px view, the limit is 1595. A start of 1500 plus 200 gives 1700,
     * clamped to 1595; a start of 1500 minus 1600 gives -100, clamped to 0.
     */
    private void moveWindow(int dy) {
        int newY = windowStartY + dy;
        int maxY = displayMetrics.heightPixels - 25 - callView.getHeight();
        int finalY = 0;
        if (newY < 0) {
            finalY = 0;
        } else if (newY > maxY) {
            finalY = maxY;
        } else {
            finalY = newY;
        }
        layoutParams.y = finalY;
        windowManager.updateViewLayout(callView, layoutParams);
    }

    /**
     * Does nothing for an empty number, for a number other than the one shown, for a different
     * call time, after a click-dismiss (skipClose), or when there are no pending items.
     */
    public void onCallEnd(String num, long time) {
        if (TextUtils.isEmpty(num)) return;
        if (currentNumber != null && !num.equals(currentNumber.getOwner().getNumber())) return;
        if (callTime != time || skipClose || pendingItems == null) return;
        skipClose = false;
        Intent intent = new Intent(context, CallShowRecommendActivity.class);
        ArrayList<Integer> icons = new ArrayList<Integer>();
        ArrayList<String> webIcons = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> actions = new ArrayList<String>();
        ArrayList<String> pingback = new ArrayList<String>();
        // Builds parallel lists of icon id, icon URL, name and action. An entry whose URL branch
        // throws is skipped by continue before any append, so the lists stay index-aligned.
        for (int i = 0; i < pendingItems.size(); i++) {
            CallHistoryEntry pendingItem = pendingItems.get(i);
            // -1 stays when the icon id does not parse as an int. attachCallShowExtras swaps
            // negatives for its default, which is also -1 here.
            int icon = -1;
            try {
                icon = Integer.parseInt(pendingItem.getIconId());
            } catch (Exception e) {
            }
            String name = pendingItem.getDescription();
            String action = null;
            // Entries of type "0" link to the detail activity by shop id. Entries of every other
            // type use their own URL with query parameters appended.
            if ("0".equals(pendingItem.getType())) {
                StringBuilder actionBuilder = new StringBuilder(
                        "act://com.sg.valdatra/com.evrovan.valdatra.app.search.detail.DetailInfoActivity?");
                actionBuilder.append("key_shop_id=" + pendingItem.getShopId());
                // Adds the current latitude, longitude and the trimmed shown number, or an empty
                // tel_out when that number is empty.
                if (pendingItem.needsLocation()) {
                    LocationInfo loc = PhoneContext.getInstance().getLocation();
                    String phone_tel = currentNumber.getOwner().getNumber();
                    actionBuilder.append(String.format(
                            "&lat=%s&lon=%s&tel_out=%s",
                            String.valueOf(loc.getLatitude()).trim(),
                            String.valueOf(loc.getLongitude()).trim(), TextUtils
                                    .isEmpty(phone_tel) ? "" : phone_tel.trim()));
                }
                action = actionBuilder.toString();
                pingback.add("YP_G_ID@64-#-" + pendingItem.getShopId());
            } else {
                // Any exception while parsing or building the URI drops just this entry.
                try {
                    URI uri = new URI(pendingItem.getUrl());
                    RequestBuilder builder = new RequestBuilder(uri);
                    if (pendingItem.needsLocation()) {
                        LocationInfo loc = PhoneContext.getInstance().getLocation();
                        builder.appendParam("lat", String.valueOf(loc.getLatitude()));
                        builder.appendParam("lon", String.valueOf(loc.getLongitude()));
                        builder.appendParam("tel_out",
                                String.valueOf(currentNumber.getOwner().getNumber()));
                    }
                    uri = builder.build();
                    action = uri.toString();
                    pingback.add("YP_G_URL@64-#-" + pendingItem.getUrl());
                } catch (Exception e) {
                    continue;
                }
            }
            icons.add(icon);
            webIcons.add(pendingItem.getIconUrl());
            names.add(name);
            actions.add(action);
        }

        String phoneNumber = currentNumber.getOwner().getNumber();
        // The intent is filled in place, so the returned reference is not needed here.
        CallShowManager.attachCallShowExtras(intent, icons, webIcons, names, actions, -1);
        intent.putExtra("phone_number", String.valueOf(phoneNumber));
        intent.putStringArrayListExtra("pingback_pair", pingback);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Cleared so that a second end event for the same call cannot open the screen again.
        pendingItems = null;
    }

    /**
     * Returns null and adds no extras when intent, names or urls is null, when names is empty, or
     * when names and urls differ in size. When icons is null every entry gets defaultIcon, and
     * negative icons are replaced by it. Example: icons [3, -1] with default 7 give [3, 7]. A
     * non-null icons list must be at least as long as names, or get(i) throws. webIcons is passed
     * on unchecked.
     */
    public static Intent attachCallShowExtras(Intent intent, ArrayList<Integer> icons,
            ArrayList<String> webIcons, ArrayList<String> names, ArrayList<String> urls,
            int defaultIcon) {
        if (intent == null || names == null || urls == null || names.size() == 0
                || names.size() != urls.size()) return null;

        ArrayList<Integer> finalIcons = new ArrayList<Integer>();
        for (int i = 0; i < names.size(); i++) {
            int icon = icons == null ? -1 : icons.get(i).intValue();
            if (icon < 0) {
                icon = defaultIcon;
            }
            finalIcons.add(icon);
        }

        intent.putIntegerArrayListExtra("key_icon_array", finalIcons);
        intent.putStringArrayListExtra("key_icon_url_array", webIcons);
        intent.putStringArrayListExtra("key_desc_array", names);
        intent.putStringArrayListExtra("key_act_array", urls);
        return intent;
    }

    /**
     * Acts only while active. Zeroing closeToken cancels any pending auto-close, and skipClose
     * records whether the view was clicked so that onCallEnd skips the recommendation screen.
     * Stopping audio sets audioTask back to null. Exceptions are printed, not thrown.
     */
    public void dismiss() {
        if (active) {
            try {
                active = false;
                hasShownCall = false;
                closeToken = 0;
                startTime = 0;
                if (callView != null) {
                    skipClose = callView.isClicked();
                    callView.stopAnimation();
                    windowManager.removeView(callView);
                    callView = null;
                }
                stopAudio();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call overwrites closeToken, so only the newest task can dismiss. Example: tasks are
     * scheduled with tokens 1000 and then 1500; when the first runs it sees 1500 and does nothing.
     */
    public void scheduleAutoClose(long delayInMillis) {
        try {
            closeToken = System.currentTimeMillis();
            scheduler.postDelayed(new AutoCloseTask(closeToken), delayInMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the token that was current when it was scheduled, and dismisses only if that token
     * is still current.
     */
    class AutoCloseTask implements Runnable {
        long token;

        public AutoCloseTask(long closeToken) {
            token = closeToken;
        }

        @Override
        public void run() {
            if (closeToken == token) {
                dismiss();
            }
        }
    }

    /**
     * DOWN hides the finger hint and records the start positions. MOVE drags the window, ignoring
     * errors. UP and CANCEL save layoutParams.y, which buildLayoutParams reads for the next
     * window. Returning true consumes every event.
     */
    class DragTouchListener implements View.OnTouchListener {

        private CallShowView view;

        public DragTouchListener(CallShowView callViewContainer) {
            view = callViewContainer;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float y = event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.hideFinger();
                    touchStartY = y;
                    windowStartY = layoutParams.y;
                    break;

                case MotionEvent.ACTION_UP:
                    if (layoutParams != null) {
                        SharedPrefs.getInstance().putInt("key_last_pos_y_of_call_show",
                                layoutParams.y); // 记住位置
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    if (layoutParams != null) {
                        SharedPrefs.getInstance().putInt("key_last_pos_y_of_call_show",
                                layoutParams.y); // 记住位置
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    try {
                        int dy = (int) (y - touchStartY);
                        moveWindow(dy);
                    } catch (Exception e) {
                        break;
                    }
                    break;
            }

            return true;
        }

    }

    private FlurryReporter2 getEventLogger() {
        return ServiceLocator.getInstance().getService(
                FlurryReporter2.class);
    }

    /**
     * Outgoing calls use CallTypeTable.flagTags and incoming calls use reservedTags. A counter is
     * incremented when its mask shares any bit with flags; for example, a mask of 0x4 with flags
     * 0x6 counts, and a mask of 0x1 does not.
     */
    private void reportPingbacks(int flags, boolean outgoingCall) {
        List<Pair<Integer, String>> counters = outgoingCall ? CallTypeTable.flagTags : CallTypeTable.reservedTags;

        for (Pair<Integer, String> counter : counters) {
            if (counter == null) continue;
            if ((counter.first & flags) != 0) {
                PingbackService.getInst().increamentPingBackCount(counter.second);
            }
        }
    }


    /**
     * Used only by the HTC branch of buildLayoutParams.
     */
    private boolean isKeyguardLocked() {
        KeyguardManager km= (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }
    
    /**
     * The default window type is TYPE_SYSTEM_ERROR. From API 19 up to API 21, or from API 19 on
     * any MIUI ROM, it becomes TYPE_TOAST unless the config value callshow_use_toast is other than
     * "1" (the default is "1"). An HTC model with a locked keyguard overrides both with
     * TYPE_SYSTEM_OVERLAY.
     */
    private WindowManager.LayoutParams buildLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        String rom = SystemPropertyReader.getSystemProperty("ro.miui.ui.version.name");
        boolean canDrawFloat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP || !TextUtils.isEmpty(rom));
        if (canDrawFloat) {
            if ("1".equals(configService.lookup("callshow_use_toast", "1"))) {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }

        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            if (model.toLowerCase().contains("htc") && isKeyguardLocked()) {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            }
        }
        
        // Not focusable and not touch-modal, so touches outside the window still reach the app
        // behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;

        // -100 marks that no position was saved yet, in which case the device default is used.
        int lastePosY = SharedPrefs.getInstance().getInt("key_last_pos_y_of_call_show", -100);
        params.y = (lastePosY == -100) ? defaultYPosition() : lastePosY; // 距离顶部的位置

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }

    private void stopAudio() {
        try {
            if (audioTask != null) {
                audioTask.stopAudio();
                audioTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays only for an incoming call with a non-null caller, when no audio is running, when
     * be_play_mark_audio is on, and when audio exists for the caller's string. Playback is timed
     * for 6 s after ringing began; for example, a ring 2500 ms ago gives a 3500 ms delay. A spend
     * below 0 or above 6000 ms plays nothing.
     */
    private void playMarkAudio(CallerInfo callerInfo) {
        try {
            if (CallStateStore.getInstance().isIncomingCall() && callerInfo != null &&
                    audioTask == null && SharedPrefs.getInstance().getBoolean("be_play_mark_audio", false)) {
                long duration = 6000;
                long spend = System.currentTimeMillis() - CallStateStore.getInstance().getTimeInCallRing();
                if (spend < 0 || spend > duration) return;
                String phoneNumber = callerInfo.toString();
                if (!CallShowRingController.hasAudioFor(phoneNumber)) return;
                audioTask = new CallShowRingController();
                audioTask.playAudioAfterDelay(phoneNumber, duration - spend);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes any earlier view first, resets skipClose and keeps the new history for onCallEnd.
     * The flags argument is not used here.
     */
    public void show(CallerInfo finalType, int flags) {
        if (finalType == null) return;
        if (windowManager != null && callView != null) {
            try {
                windowManager.removeView(callView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        skipClose = false;
        CallShowInfo info = CallShowInfoBuilder.buildInfo(finalType);
        pendingItems = info.getHistory();
        String cardInfo = "";

        if (isInbound) {
            if (simSlot > 0) {
                cardInfo = simSlot == 1 ? DualSimManager.getInstance().getSimOneName()
                        : DualSimManager.getInstance().getSimTwoName();
            }
        }
        // The third argument is the negation of isInbound.
        callView = new CallShowView(context, info, isInbound ? false : true);
        callView.setOnTouchListener(new DragTouchListener(callView));
        callView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs first, so its skipClose read reflects the clicked state of this
                // view.
                dismiss();
                eventLogger.setPopupStatus("弹出关闭");
            }
        });
        callView.setCardInfo(cardInfo);
        callView.startAvatarRotation();
        loadAvatar(info, finalType);
        // The window manager and display metrics are refreshed on each show; moveWindow clamps
        // against these metrics.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager wm = this.windowManager;
        displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        layoutParams = buildLayoutParams();
        wm.addView(callView, layoutParams);
        wm.updateViewLayout(callView, layoutParams);
        
        eventLogger.setPopupStatus("正常弹出");

        getEventLogger().startRemedyService();
    }

    /**
     * Acts only when the built info has no avatar and the caller is a BusinessCallerInfo. The
     * listener drops icons for any other CallerInfo instance. The posted task reads callView when
     * it runs and rechecks it, since the window may have been dismissed by then.
     */
    public void loadAvatar(CallShowInfo callShowInfo, final CallerInfo finalType) {
        if (callShowInfo == null || callShowInfo.getAvatar() != null) return;
        if (finalType instanceof BusinessCallerInfo) {
            final CallerInfo callerInfo = finalType;
            CallInfoCache service = ServiceLocator.getInstance().getService(
                    CallInfoCache.class);
            service.dispatchResult(callerInfo, 0L, new IconLoadListener() {
                @Override
                public void onIconLoaded(CallerInfo current, final Bitmap bitmap) {
                    if (bitmap != null && callerInfo == current) {
                        ViewUtil.postDelayed(callView, 0, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (callView != null && bitmap != null) {
                                        Drawable drawable = new BitmapDrawable(bitmap);
                                        callView.setAvatar(drawable);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }});
        }
    }

    /**
     * A plain NumberCallInfo never replaces a current result that has display text or, for a
     * SimpleCallerInfo, a name. Otherwise the view is rebound and the pending history replaced.
     * CheckCallback calls this only while active and after the window has been shown, so
     * currentNumber and callView are set.
     */
    public void updateCall(CallerInfo finalType, int flagsIgnored) {
        if (finalType == null) return;
        if (finalType instanceof NumberCallInfo) {
            if (!TextUtils.isEmpty(currentNumber.getDisplayText())) return;
            if (currentNumber instanceof SimpleCallerInfo) {
                String text = ((SimpleCallerInfo) currentNumber).getName();
                if (!TextUtils.isEmpty(text)) return;
            }
        }
        CallShowInfo hint = CallShowInfoBuilder.buildInfo(finalType);
        pendingItems = hint.getHistory();
        callView.bindData(hint);
        loadAvatar(hint, finalType);
    }
    
    /**
     * Carries the call direction and the startTime token of the lookup that created it.
     */
    class CheckCallback extends LookupCallback {
        boolean fromOutgoing;
        long token;

        public CheckCallback(boolean outgoingCall, long t) {
            fromOutgoing = outgoingCall;
            token = t;
        }

        @Override
        public void onLookupResultWithCount(CallerInfo callerInfo, int flags, int locationIgnored) {
            try {
                boolean local = (flags & 0x800) != 0;
                if (local) {
                    PingbackService.getInst().increamentPingBackCount("AKC");
                }
                reportPingbacks(flags, fromOutgoing);
                getEventLogger().setRecognition(callerInfo.getOwner().getNumber(), "未识别");
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Only a newly inserted record changes the stats. A "shortring" record bumps the
         * short-call count, any other type bumps the black-call count, and notifications are
         * refreshed.
         */
        private void recordBlock(String number, String numNumber, long blockId, String recordType, int blockType) {
            long time = System.currentTimeMillis();
            boolean succ = BlockedCallServices.getPhoneState().insertCallIfNew(
                    number, numNumber, time, 0L, recordType, blockType);
            if (succ) {
                if (recordType.equals("shortring")) {
                    BlockCallStats.getInstance().incrementShortCallCount();
                } else {
                    BlockCallStats.getInstance().incrementBlackCallCount();
                }
                BlockedCallServices.refreshNotifications();
            }
        }

        /**
         * Matches the display text against tag type 1. On a match it runs the block action and
         * records a "tagblock" entry; errors from either are printed, but it still returns true,
         * so no window is shown.
         */
        private boolean tryTagBlock(CallerInfo callerInfo) {
            if (callerInfo == null || onBlockedAction == null) return false;
            String num = callerInfo.getDisplayText();
            if (TextUtils.isEmpty(num)) return false;
            boolean matched = false;
            matched = tagService.matchesTag(num, 1);
            if (matched) {
                 try {
                     onBlockedAction.run();
                     recordBlock(callerInfo.getOwner().getOriginalNumber(), num, 0, "tagblock", 1);
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
            }

            return matched;
        }

        @Override
        public void onLookupResult(CallerInfo callerInfo, int flags) {
            if (startTime != token || callerInfo == null) return;
            try {

                // The first matching instanceof branch picks the recognition label: cloud, local
                // user mark, frequent number, group short number, bloomFilter, local cache or
                // foreign number.
                getEventLogger().logDebug("check_num:"+callerInfo.getClass().getName());
                if (callerInfo instanceof NamedCallerInfo) {

                    getEventLogger().setRecognition(callerInfo.getOwner().getNumber(), "云端");
                } else if (callerInfo instanceof DefaultNamedItem) {

                    getEventLogger().setRecognition(callerInfo.getOwner().getNumber(), "云端");
                } else if (callerInfo instanceof BusinessCallerInfo) {

                    getEventLogger().setRecognition(callerInfo.getOwner().getNumber(), "云端");
                } else if (callerInfo instanceof CountCallerInfo) {
                    if (((CountCallerInfo) callerInfo).isEnabled()) {
                        getEventLogger().setRecognition(callerInfo.getOwner().getNumber(), "本地用户标记");
                    } else {
                        getEventLogger().setRecognition(callerInfo.getOwner().getNumber(), "云端");
                    }
                } else if (callerInfo instanceof CallStatus) {
                    getEventLogger().setRecognition(callerInfo.getOwner().getNumber(), "常用号码");
                } else if (callerInfo instanceof PlainItem) {
                    getEventLogger().setRecognition(callerInfo.getOwner().getNumber(), "集团短号");
                } else if (callerInfo instanceof SearchResult) {
                    getEventLogger().setRecognition(callerInfo.getOwner().getNumber(), "bloomFilter");
                } else if (callerInfo instanceof CacheRecord) {
                    getEventLogger().setRecognition(callerInfo.getOwner().getNumber(), "本地缓存");
                } else if (callerInfo instanceof NameOnlyInfo) {
                    getEventLogger().setRecognition(callerInfo.getOwner().getNumber(), "国外号码");
                }

                reportPingbacks(flags, fromOutgoing);

                // TestFlags.testCallOut lets a result through even when the call is idle.
                if (!active || (CallStateStore.getInstance().isCallIdle() && !TestFlags.testCallOut)) {
                    return; // popup dismissed or call already idle
                }

                if (tryTagBlock(callerInfo)) {
                    return; // number matched a block tag
                }

                // The first result creates the window. Incoming calls auto-close after 10 s, while
                // outgoing calls stay until dismissed.
                if (!hasShownCall) {
                    hasShownCall = true;
                    currentNumber = callerInfo;
                    CallShowManager.this.show(callerInfo, flags);
                    if (!fromOutgoing) {
                        scheduleAutoClose(10000);
                    }
                    playMarkAudio(callerInfo);
                } else {
                    // Because && binds tighter than ||, this is three cases: a shown
                    // NumberCallInfo followed by an exact CallerInfo, a kind-one or kind-two
                    // non-SimpleCallerInfo followed by a NumberCallInfo, or a shown NumberCallInfo
                    // followed by a SimpleCallerInfo.
                    if (currentNumber instanceof NumberCallInfo && callerInfo.getClass() == CallerInfo.class ||
                            ((currentNumber.isKindOne() || currentNumber.isKindTwo()) &&
                                    !(currentNumber instanceof SimpleCallerInfo) &&
                                    callerInfo instanceof NumberCallInfo) ||
                            currentNumber instanceof NumberCallInfo && callerInfo instanceof SimpleCallerInfo) {
                        return;
                    }
                    CallShowManager.this.updateCall(callerInfo, flags);
                    // Assigned after updateCall because updateCall compares against the previous
                    // value.
                    currentNumber = callerInfo;
                    playMarkAudio(callerInfo);
                }
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Per-call entry point; an empty number is ignored. It resets the per-call state and stamps
     * startTime as the token that the callback checks. The window appears only when the lookup
     * result arrives.
     */
    public void show(String num, boolean outgoingCall, int simSlot,
            long callBeginTime, Runnable blockAction) {
        if (TextUtils.isEmpty(num)) return;

        onBlockedAction = blockAction;
        this.simSlot = simSlot;
        callTime = callBeginTime;
        isInbound = outgoingCall;
        active = true;
        hasShownCall = false;
        closeToken = 0;
        LocationInfo provider = PhoneContext.getInstance().getLocation();
        startTime = System.currentTimeMillis();
        numberService.requestNearby(num, 89L, new CheckCallback(outgoingCall, startTime),
                provider.getLatitude(), provider.getLongitude());
    }
}
