/*
 * Client side of a push SDK: its public static calls read the app's manifest metadata (appid,
 * appkey, SdkVersion), save settings through PreferencesUtil, and pack each request into an intent
 * carrying a "method" or "command" extra. Those intents reach startPushService, which waits for
 * Utils to report the package lists of the highest-priority push hosts and then starts PushService
 * in each listed package with an explicit intent. initialize stores the static channel, sends
 * start_push and then bind_push, which carries that channel. active and inActive throttle
 * themselves with a stored next-allowed time, and the tag and config calls hand off to
 * LabelManager and Utils.
 */
package com.evrovan.udp.push;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.upd.alex.httprequest.core.HttpRequestCallback;
import com.evrovan.udp.push.common.Constants;
import com.evrovan.udp.push.ipc.IPCManager;
import com.evrovan.udp.push.label.LabelManager;
import com.evrovan.udp.push.util.Base64;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.PhoneUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.PushSDKUtil;
import com.evrovan.udp.push.util.Utils;

import java.util.List;

public class PushManager {

    /**
     * Throttle window in milliseconds for active and inActive: each accepted call stores now plus
     * this value, and calls made before that moment send nothing.
     */
    private static final int ACTIVE_INTERVAL = 10000;

    /**
     * This is shared by all callers and overwritten by initialize and, when empty, by bind.
     */
    private static String channel = "";

    /**
     * Returns the same "4.2" literal that bindPushServiceInMainThread sends as sdk_version and
     * that initialize compares with the manifest SdkVersion, so all three must change together.
     */
    public static String getPushSDKVersion() {
        return "4.2";
    }

    public static LiveData<Boolean> isPushConnected(Context context) {
        return Utils.isPushConnected(context);
    }

    /**
     * Only writes the flag to preferences and starts or stops nothing; startPushService also
     * clears this flag when PushSDKUtil.checkAppConfig fails.
     */
    public static void setPushServiceEnabled(Context context, boolean enabled) {
        PreferencesUtil.putPushServiceEnabledStatus(context, enabled);

    }

    /**
     * @return 根据配置项来获取PushServiceEnable的状态
     */
    public static boolean getPushServiceEnabled(Context context) {
        // The stored preference wins, and the manifest boolean PushServiceEnabledDefault only
        // supplies its default, which is true when that key is absent; with no metadata bundle or
        // an unknown package the result is false even if a preference was saved.
        try {
            String packageName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA);
            boolean enableValueInConfig = true;
            if (appInfo != null && appInfo.metaData != null) {
                enableValueInConfig = appInfo.metaData.getBoolean("PushServiceEnabledDefault", true);
                return PreferencesUtil.getPushServiceEnabledStatus(context, enableValueInConfig);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public static void setNotificationDisplay(Context context, boolean enabled) {
        PreferencesUtil.putNotificationDisplayStatus(context, enabled);
    }

    public static boolean getNotificationDisplay(Context context) {
        return PreferencesUtil.getNotificationDisplayStatus(context);
    }

    public static void initialize(Context context, String _channel) {
        initialize(context, _channel, false);
    }

    /**
     * Order matters: the channel is set before the start and bind intents are built, because
     * bindPushServiceInMainThread reads the static field when it runs, possibly later on the main
     * thread. The debug flag is not used here.
     */
    public static void initialize(Context context, String _channel, boolean isDubug) {
        channel = _channel;
        LabelManager.getInstance().init(context);
        // Always passes true for startPushService, so every public initialize also binds;
        // directConnect is false here and true only from directConnect.
        initializeInMainThread(context, true, false);
    }

    /**
     * 在主线程内执行服务启动相关操作
     */
    private static void initializeInMainThread(final Context context, final boolean startPushService, final boolean directConnect) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                initialize(context, startPushService, directConnect);
            }
        };
        // If posting to the main thread throws, the exception is swallowed and initialization
        // silently does not happen.
        if (Utils.isInMainThread()) {
            runnable.run();
        } else {
            try {
                Utils.mainThreadHandler().post(runnable);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 启动SDK进行直连
     */
    public static void directConnect(Context context) {
        initializeInMainThread(context, true, true);
    }

    /**
     * 在主线程内绑定推送服务
     */
    public static void bindPushService(final Context context) {
        if (Utils.isInMainThread()) {
            bindPushServiceInMainThread(context);
        } else {
            // Unlike initializeInMainThread, a failure to post here is not caught.
            Utils.mainThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    bindPushServiceInMainThread(context);
                }
            });
        }
    }

    /**
     * 在主线程内执行服务绑定相关操作
     */
    private static void bindPushServiceInMainThread(final Context context) {
        if (context != null) {
            try {
                String packageName = context.getPackageName();
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                        packageName, PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    // Bundle.getInt returns the default 0 when the key is missing or not stored as
                    // an integer, so appid becomes the string "0" in those cases rather than null.
                    String appid = "" + appInfo.metaData.getInt("appid", 0);
                    String appkey = appInfo.metaData.getString("appkey");
                    {
                        // Saves appid under push_service_setting before the intent is sent;
                        // active, inActive, unBind and initialize repeat the same write.
                        SharedPreferences dataSP = PreferencesUtil.getPreferences(context, "push_service_setting");
                        SharedPreferences.Editor settingsEdit = dataSP.edit();
                        settingsEdit.putString("appid", appid).apply();
                    }
                    Intent startIntent = createMethodIntent(context);
                    startIntent.putExtra("method", "bind_push");
                    startIntent.putExtra("app_id", appid);
                    startIntent.putExtra("app_key", appkey);
                    startIntent.putExtra("app_version", PhoneUtil.getApplicationVersion(context));
                    startIntent.putExtra("package", packageName);
                    startIntent.putExtra("sdk_version", "4.2");
                    // record_sdk_version is whatever PreferencesUtil last saved, sent next to the
                    // fixed "4.2" so the service can compare the two.
                    startIntent.putExtra("record_sdk_version", PreferencesUtil.getSDKVersion(context));
                    // An empty channel is replaced by "channel_null" in the static field itself,
                    // so later binds keep that value until initialize sets a new one.
                    if (TextUtils.isEmpty(channel))
                        channel = "channel_null";
                    startIntent.putExtra("sg_push_channel", channel);
                    startPushServiceInMainThread(context, startIntent);
                }
            } catch (Exception e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Throttled per app: with a stored value of 1,010,000 ms, a call at 1,005,000 sends nothing,
     * while a call at 1,010,000 proceeds and stores 1,020,000. The stored value is updated before
     * the metadata is read, so a call that then fails still starts a new window.
     */
    public static void active(Context context) {
        if (context != null) {
            long lastactive = PreferencesUtil.getActiveTime(context);
            long current = System.currentTimeMillis();
            if (lastactive == 0 || current >= lastactive) {
                PreferencesUtil.putActiveTime(context, current + ACTIVE_INTERVAL);
                try {
                    String packageName = context.getPackageName();
                    ApplicationInfo appInfo = context.getPackageManager()
                            .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    if (appInfo != null && appInfo.metaData != null) {
                        String appid = "" + appInfo.metaData.getInt("appid", 0);
                        String appkey = appInfo.metaData.getString("appkey");
                        {
                            SharedPreferences dataSP = PreferencesUtil.getPreferences(context, "push_service_setting");
                            SharedPreferences.Editor settingsEdit = dataSP.edit();
                            settingsEdit.putString("appid", appid).apply();
                        }
                        Intent startIntent = createMethodIntent(context);
                        startIntent.putExtra("method", "activity");
                        startIntent.putExtra("package", packageName);
                        startIntent.putExtra("app_id", appid);
                        startIntent.putExtra("app_key", appkey);
                        startPushServiceInMainThread(context, startIntent);
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same throttle as active but with its own stored time, so an active call and an inActive call
     * do not block each other; the service receives method in_activity.
     */
    public static void inActive(Context context) {
        if (context != null) {
            long lastactive = PreferencesUtil.getInActiveTime(context);
            long current = System.currentTimeMillis();
            if (lastactive == 0 || current >= lastactive) {
                PreferencesUtil.putInActiveTime(context, current + ACTIVE_INTERVAL);
                try {
                    String packageName = context.getPackageName();
                    ApplicationInfo appInfo = context.getPackageManager()
                            .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    if (appInfo != null && appInfo.metaData != null) {
                        String appid = "" + appInfo.metaData.getInt("appid", 0);
                        String appkey = appInfo.metaData.getString("appkey");
                        {
                            SharedPreferences dataSP = PreferencesUtil.getPreferences(context, "push_service_setting");
                            SharedPreferences.Editor settingsEdit = dataSP.edit();
                            settingsEdit.putString("appid", appid).apply();
                        }
                        Intent startIntent = createMethodIntent(context);
                        startIntent.putExtra("method", "in_activity");
                        startIntent.putExtra("package", packageName);
                        startIntent.putExtra("app_id", appid);
                        startIntent.putExtra("app_key", appkey);
                        startPushServiceInMainThread(context, startIntent);
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Uses the CLICK_ACK action instead of createMethodIntent, so the intent has no "method" extra
     * and no stopped-packages flag; realStartPushService copies the action and message_id to each
     * target.
     */
    public static void clickPayload(Context context, String appId, String messageId) {
        if (context != null) {
            try {
                Intent startIntent = new Intent("com.evrovan.pushservice.action.payload.CLICK_ACK");
                startIntent.putExtra("app_id", appId);
                startIntent.putExtra("message_id", messageId);
                startPushServiceInMainThread(context, startIntent);
            } catch (Exception e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing when packageName is this app's own package; otherwise the unbind request names
     * that other package while appid and appkey come from this app's metadata. Package-private, so
     * only code in this package can trigger it.
     */
    static void unBind(Context context, String packageName) {
        if (context != null) {
            try {
                String pack = context.getPackageName();
                if (!pack.equals(packageName)) {
                    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                            pack, PackageManager.GET_META_DATA);
                    if (appInfo != null && appInfo.metaData != null) {
                        String appid = "" + appInfo.metaData.getInt("appid", 0);
                        String appkey = appInfo.metaData.getString("appkey");
                        {
                            SharedPreferences dataSP = PreferencesUtil.getPreferences(context, pack, "push_service_setting");
                            SharedPreferences.Editor settingsEdit = dataSP.edit();
                            settingsEdit.putString("appid", appid).apply();
                        }
                        Intent startIntent = createMethodIntent(context);
                        startIntent.putExtra("method", "unbind_push");
                        startIntent.putExtra("package", packageName);
                        startIntent.putExtra("app_id", appid);
                        startIntent.putExtra("app_key", appkey);
                        startPushServiceInMainThread(context, startIntent);
                    }
                }
            } catch (Exception e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 初始化SDK
     */
    static void initialize(Context context, boolean startPushService, boolean directConnect) {
        // appid, appkey and packageName stay null if the metadata lookup fails, and the start
        // intent is still built and sent with those nulls.
        if (context != null) {
            String appid = null;
            String appkey = null;
            float sdkVersion = 0f;
            String packageName = null;
            try {
                packageName = context.getPackageName();
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                        packageName, PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    appid = "" + appInfo.metaData.getInt("appid", 0);
                    appkey = appInfo.metaData.getString("appkey");
                    sdkVersion = appInfo.metaData.getFloat("SdkVersion");
                    SharedPreferences dataSP = PreferencesUtil.getPreferences(context, "push_service_setting");
                    // The priority is recomputed only when a nonzero priority is already stored,
                    // so the first run leaves it unset.
                    if (dataSP.getLong("priority", 0) != 0) {
                        long priority = PushSDKUtil.getPushServicePriority(context);
                        PreferencesUtil.setPriority(context, priority);
                    }
                }
            } catch (Exception e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
            }
            try {
                // String.valueOf(4.2f) gives "4.2", so a manifest float 4.2 passes; a missing
                // SdkVersion reads as 0.0f, giving "0.0". A mismatch only prints a trace in debug
                // builds and startup goes on.
                if (!"4.2".equals(String.valueOf(sdkVersion))) {
                    throw new Exception("sdkVersion_in_manifest_isn't_sdkVersion_in_jar! ");
                }
            } catch (Exception e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
            }
            {
                SharedPreferences dataSP = PreferencesUtil.getPreferences(context, "push_service_setting");
                SharedPreferences.Editor settingsEdit = dataSP.edit();
                settingsEdit.putString("appid", appid).apply();
            }
            Intent startIntent = createMethodIntent(context);
            startIntent.putExtra("method", "start_push");
            startIntent.putExtra("app_id", appid);
            startIntent.putExtra("app_key", appkey);
            startIntent.putExtra("package", packageName);
            startIntent.putExtra("direct_connect", directConnect);
            // Called directly rather than through startPushServiceInMainThread because this method
            // is reached from the main-thread runnable in initializeInMainThread.
            startPushService(context, startIntent);
            // bind_push is sent after start_push, and both go through the same asynchronous host
            // lookup.
            if (startPushService) {
                bindPushService(context);
            }
        }
    }

    /**
     * Rebuilds an explicit intent aimed at PushService inside packageName, copying the action and
     * a fixed set of extras; extras not in this list, such as "command", are not forwarded.
     */
    private static void realStartPushService(final Context context, String packageName, final Intent intent) {
        if (intent != null) {
            // getExtras returns null for an intent with no extras, which would make these reads
            // throw; every caller here puts at least one extra first.
            Bundle bundle = intent.getExtras();
            final String method = bundle.getString("method");
            final String appid = bundle.getString("app_id");
            final String appkey = bundle.getString("app_key");
            final String pack = bundle.getString("package");
            final String appVersion = bundle.getString("app_version");
            final String sdkVersion = bundle.getString("sdk_version");
            final boolean directConnect = bundle.getBoolean("direct_connect");
            final String messageId = bundle.getString("message_id");
            final String data = bundle.getString("data");
            final String recordSdkVersion = bundle.getString("record_sdk_version");
            // The channel is read from the forwarded intent only, leaving the static channel as is.
            // Intents built without "sg_push_channel", such as activity or send_msg, forward null.
            final String pushChannel = bundle.getString("sg_push_channel");
            Intent startIntent = new Intent();
            startIntent.setAction(intent.getAction());
            startIntent.setComponent(new ComponentName(packageName, PushService.class.getName()));
            startIntent.putExtra("method", method);
            startIntent.putExtra("app_id", appid);
            startIntent.putExtra("app_key", appkey);
            startIntent.putExtra("package", pack);
            startIntent.putExtra("direct_connect", directConnect);
            startIntent.putExtra("app_version", appVersion);
            startIntent.putExtra("sdk_version", sdkVersion);
            startIntent.putExtra("message_id", messageId);
            startIntent.putExtra("data", data);
            startIntent.putExtra("record_sdk_version", recordSdkVersion);
            startIntent.putExtra("sg_push_channel", pushChannel);
            try {
                // Both branches call startService, and start failures such as
                // IllegalStateException or SecurityException are only printed in debug builds, so
                // the caller never learns that a target did not start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startService(startIntent);
                } else {
                    context.startService(startIntent);
                }
            } catch (IllegalStateException e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
            } catch (SecurityException e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs startPushService at once on the main thread, otherwise posts it there; a failed post is
     * swallowed and the request is dropped.
     */
    static void startPushServiceInMainThread(final Context context, final Intent intent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                startPushService(context, intent);
            }
        };
        if (Utils.isInMainThread()) {
            runnable.run();
        } else {
            try {
                Utils.mainThreadHandler().post(runnable);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 在优先级最高的应用中启动推送服务
     */
    static void startPushService(final Context context, final Intent intent) {
        LogUtil.log4Console("TAG", "startPushService");
        if (context != null) {
            // A missing app configuration turns the enabled flag off, but the service start below
            // still goes ahead.
            if (!PushSDKUtil.checkAppConfig(context)) { // 没有配置文件时默认将能力关掉
                setPushServiceEnabled(context, false);
            }
            // The pair holds two package lists, first for older hosts and second for newer ones,
            // and may arrive over more than one emission.
            final LiveData<Pair<List<String>, List<String>>> priorityAppListLiveData = Utils.getHighestServiceInfo(context);
            // observeForever has to be called on the main thread, which is why requests are routed
            // through startPushServiceInMainThread or initialize's main-thread runnable.
            priorityAppListLiveData.observeForever(new HighestAppObserver() {
                @Override
                public void onChanged(Pair<List<String>, List<String>> pair) {
                    super.onChanged(pair);
                    // The observer detaches only once both lists have been seen, which can take
                    // two emissions; until then it stays registered and handles every later
                    // emission too.
                    if (oldApps != null && newApps != null) {
                        priorityAppListLiveData.removeObserver(this);
                    }
                    // Only the halves present in this emission are served: if the first emission
                    // carries only the old list and the second only the new one, each group of
                    // hosts is started once.
                    if (pair.first != null) {
                        LogUtil.log4Console("TAG", "old appList size:" + oldApps.size());
                        for (String highestService : oldApps) {
                            LogUtil.log4Console("TAG", "start service of old app:" + highestService);
                            realStartPushService(context, highestService, intent);
                        }
                    }
                    if (pair.second != null) {
                        for (String highestService : newApps) {
                            LogUtil.log4Console("TAG", "start service of new app:" + highestService);
                            realStartPushService(context, highestService, intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * setFlags replaces any existing flags; FLAG_INCLUDE_STOPPED_PACKAGES lets the intent reach
     * apps in the stopped state, and it is applied from API 12 up. The context argument is not
     * used.
     */
    private static Intent createMethodIntent(Context context) {
        Intent startIntent = new Intent("com.evrovan.pushservice.action.METHOD");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            startIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        return startIntent;
    }

    /**
     * Same as createMethodIntent but with the COMMAND action; used only by the lbs start and stop
     * calls.
     */
    private static Intent createCommondIntent(Context context) {
        Intent startIntent = new Intent("com.evrovan.pushservice.action.COMMAND");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            startIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        return startIntent;
    }

    /**
     * The raw bytes travel Base64-encoded in the "data" extra, which realStartPushService forwards
     * unchanged; no appkey or channel is attached.
     */
    public static void sendMsg(Context context, byte[] body) {
        if (context != null) {
            try {
                String packageName = context.getPackageName();
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                        packageName, PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    String appid = "" + appInfo.metaData.getInt("appid", 0);
                    String content = Base64.encode(body);
                    Intent startIntent = createMethodIntent(context);
                    startIntent.putExtra("method", "send_msg_to_server");
                    startIntent.putExtra("app_id", appid);
                    startIntent.putExtra("data", content);
                    startPushServiceInMainThread(context, startIntent);
                }
            } catch (Exception e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void setNotificationRing(Context context, boolean enabled) {
        PreferencesUtil.putNotificationRingStatus(context, enabled);
    }

    public static boolean getNotificationRing(Context context) {
        return PreferencesUtil.getNotificationRingStatus(context);
    }

    public static void setNotificationVibrate(Context context, boolean enabled) {
        PreferencesUtil.putNotificationVibrateStatus(context, enabled);
    }

    public static boolean getNotificationVibrate(Context context) {
        return PreferencesUtil.getNotificationVibrateStatus(context);
    }

    /**
     * Reads the client id that PreferencesUtil holds; nothing in this class writes it.
     */
    public static String getClientId(Context context) {
        return PreferencesUtil.getClientId(context);
    }

    /**
     * Goes through startPushServiceForTest, which sends the COMMAND intent itself to each host
     * instead of rebuilding it in realStartPushService, so the "command" extra reaches the
     * service.
     */
    public static void startLbsCollect(Context context) { // 开始lbs采集
        if (context != null) {
            try {
                Intent startIntent = createCommondIntent(context);
                startIntent.putExtra("command", "lbs_start");
                startPushServiceForTest(context, startIntent);
            } catch (Exception e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false for a null context; otherwise the stored flag, which nothing in this class
     * updates.
     */
    public static boolean getLbsCollectState(Context context) { // 获取lbs采集的状态
        if (context == null)
            return false;
        return PreferencesUtil.getLbsCollectStatus(context);
    }

    /**
     * Same route as startLbsCollect, sending the lbs_stop command.
     */
    public static void stopLbsCollect(Context context) { // 停止lbs采集
        if (context != null) {
            try {
                Intent startIntent = createCommondIntent(context);
                startIntent.putExtra("command", "lbs_stop");
                startPushServiceForTest(context, startIntent);
            } catch (Exception e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for a null context; the statistics string comes from preferences as stored.
     */
    public static String getLbsCollectStatistics(Context context) { // 获取lbs采集的统计数据
        if (context == null)
            return null;
        return PreferencesUtil.getLbsCollectStatistics(context);
    }

    /**
     * Unlike startPushService, it neither checks the app config nor switches to the main thread,
     * and it reuses one intent object, changing its component before each startService call.
     */
    static void startPushServiceForTest(final Context context, final Intent intent) {
        if (context != null && intent != null) {
            try {
                // The null check guards only this path; startPushService uses the same LiveData
                // without one.
                final LiveData<Pair<List<String>, List<String>>> appList = Utils.getHighestServiceInfo(context);
                if (appList != null) {
                    appList.observeForever(new HighestAppObserver() {
                        @Override
                        public void onChanged(Pair<List<String>, List<String>> pair) {
                            super.onChanged(pair);
                            if (oldApps != null && newApps != null) {
                                appList.removeObserver(this);
                            }
                            if (pair.first != null) {
                                for (String highestService : oldApps) {
                                    // The component is changed in place, so after the loops the
                                    // caller's intent points at the last host started.
                                    intent.setComponent(new ComponentName(highestService, PushService.class.getName()));
                                    context.startService(intent);
                                }
                            }
                            if (pair.second != null) {
                                for (String highestService : newApps) {
                                    intent.setComponent(new ComponentName(highestService, PushService.class.getName()));
                                    context.startService(intent);
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 添加标签
     */
    public static void addTag(String[] tags, boolean syn, HttpRequestCallback callback) {
        // LabelManager.getInstance().init(context) is called only from initialize in this class,
        // so tag calls made before it use the manager in whatever state it already has.
        LabelManager.getInstance().addTag(tags, syn, callback);
    }

    /**
     * 移除标签
     */
    public static void removeTag(String[] tags, boolean syn, HttpRequestCallback callback) {
        LabelManager.getInstance().removeTag(tags, syn, callback);
    }

    /**
     * 清空所有标签
     */
    public static void clearTag(boolean syn, HttpRequestCallback callback) {
        LabelManager.getInstance().clearTag(syn, callback);
    }

    /**
     * 查询用户标签列表
     */
    public static void listUserTag(boolean syn, HttpRequestCallback callback) {
        LabelManager.getInstance().listUserTag(syn, callback);
    }

    /**
     * 查询应用标签列表
     */
    public static void listAppTag(boolean syn, HttpRequestCallback callback) {
        LabelManager.getInstance().listAppTag(syn, callback);
    }

    /**
     * 获取push服务的配置信息
     */
    public static String getConfigInfo(Context context) {
        if (context == null) {
            return null;
        } else {
            // A null context gives null; otherwise Utils produces the string.
            return Utils.getConfigInfo(context);
        }
    }

    /**
     * 获取上次连接时间
     */
    public static LiveData<Long> getLastActiveTimeStamp(final Context context) {
        // Returns at once and fills the value later on; a null context gets 0 posted right away.
        final MutableLiveData<Long> timeStamp = new MutableLiveData<>();
        if (context == null) {
            timeStamp.postValue(0L);
            return timeStamp;
        }
        final LiveData<IConfigRetriever> activeRetrieverLiveData = Utils.getActivePushConfigRetriever(context);
        activeRetrieverLiveData.observeForever(new Observer<IConfigRetriever>() {
            @Override
            public void onChanged(IConfigRetriever retriever) {
                // The observer detaches on the first emission, so at most one retriever is read
                // per call.
                activeRetrieverLiveData.removeObserver(this);
                String packageName = "";
                long lastConnectTime = 0;
                if (retriever != null) {
                    try {
                        packageName = retriever.getPackageName();
                        // A RemoteException is ignored and leaves 0, and 0 is also the default
                        // when the key is absent.
                        lastConnectTime = retriever.getConfigLong1("push_service_setting", "last_connect_time", lastConnectTime);
                    } catch (RemoteException e) {
                    }
                    // No value is posted when the retriever is null, so observers of the returned
                    // LiveData then receive nothing.
                    timeStamp.postValue(lastConnectTime);
                }
                // Release runs after every emission, including a null retriever, in which case the
                // package name is still empty.
                IPCManager.getInstance(context).releaseConfigRetriever(packageName, retriever, true);
            }
        });
        return timeStamp;
    }

    /**
     * Keeps the most recent non-null halves seen so far; a null half in a later emission does not
     * clear a list stored earlier. Subclasses call super first and then check both fields to
     * decide when to detach.
     */
    public static class HighestAppObserver implements Observer<Pair<List<String>, List<String>>> {
        protected List<String> oldApps = null;
        protected List<String> newApps = null;

        @Override
        public void onChanged(Pair<List<String>, List<String>> listListPair) {
            if (listListPair.first != null)
                oldApps = listListPair.first;
            if (listListPair.second != null)
                newApps = listListPair.second;
        }
    }
}
