/*
 * A static facade for analytics, logging, HTTP and DNS calls. Most public entry points take a
 * timestamp on the calling thread and queue a callback on TaskTimer. That callback sets up the
 * shared static state on first use through ensureInitialized, records activity in SessionTracker
 * and then asks ReportScheduler whether a report is due. Setup reads the app id and channel from
 * manifest meta-data and fails with InvalidFormatException when either is missing. When activity
 * lifecycle callbacks can be registered, resume and pause are tracked automatically and the manual
 * onResume and onPause calls do nothing.
 */
package com.evrovan.plus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.plus.net.HttpDnsResolver;
import com.evrovan.plus.model.InvalidFormatException;
import com.evrovan.plus.model.Response;
import com.evrovan.plus.report.ApiRequester;
import com.evrovan.plus.report.EventReporter;
import com.evrovan.plus.report.ReportScheduler;
import com.evrovan.plus.report.SessionTracker;
import com.evrovan.plus.util.DeviceHelper;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.Logger2;
import com.evrovan.plus.util.ManifestHelper;
import com.evrovan.plus.util.PrefUtils;
import com.evrovan.plus.util.TaskTimer;

import java.net.URLDecoder;
import java.util.Map;

public class SogouPlus {

    public static final String versionName = "0.2.4.10";

    private static final String TAG = SogouPlus.class.getCanonicalName();

    /**
     * Read through willCollectException. No method in this class consults it.
     */
    private static boolean collectException = true;

    private static String appId;
    private static String channel;
    private static String userId;
    private static String sgId;
    /**
     * Stays null until getSessionTimeout or setSessionTimeout fills it in milliseconds.
     */
    private static Long sessionTimeout;
    /**
     * NOT_SET until getReportStrategy(Context) resolves it from the manifest.
     */
    private static ReportStrategy reportStrategy = ReportStrategy.NOT_SET;

    private static SessionTracker eventRecorder;
    private static ReportScheduler reportScheduler;
    private static ApiRequester networkClient;

    private static boolean initialized;
    /**
     * Set only when registering the lifecycle callbacks succeeds. onResume and onPause check it so
     * that resume and pause are not counted twice.
     */
    private static boolean lifecycleRegistered;

    /**
     * Shared by d, i, v, w and e. The timestamp is taken before queuing, so the record carries the
     * call time rather than the time the queue reached it. Level uses the Android log priorities
     * (2 verbose up to 6 error).
     */
    private static void log(final Context context, final int level, final String tag, final String msg) {
        final long time = System.currentTimeMillis();

        TaskTimer.submit(new TaskTimer.TimerCallback() {
            @Override
            public void execute() {
                if (ensureInitialized(context)) {
                    eventRecorder.onActive(context, time);
                    eventRecorder.logMessage(context, level, tag, msg, time);
                    reportScheduler.checkReport(time);
                }
            }
        });
    }

    /**
     * Called both from queued callbacks and directly on caller threads, for example by httpGet.
     * Synchronization ensures only one thread runs setup. initialized is set last, so a throw
     * partway through leaves it false and the next call tries again.
     */
    private static synchronized boolean ensureInitialized(final Context context) {

        if (initialized) {
            return true;
        }

        // A null context can only report state that already exists. onException relies on this and
        // proceeds only after an earlier call has initialized.
        if (context == null) {
            return false;
        }

        Context appContext = context.getApplicationContext();

        // loadAppId treats a manifest value of 0 as absent. Unless setAppId ran earlier, setup
        // then stops here with an exception.
        if (TextUtils.isEmpty(loadAppId(appContext))) {
            Logger2.error(TAG, "AppId not set, check SOGOUPLUS_APPID in AndroidManifest.xml");
            throw new InvalidFormatException("invalid appId");
        }

        if (TextUtils.isEmpty(loadChannel(appContext))) {
            Logger2.error(TAG, "Channel not set, check SOGOUPLUS_CHANNEL in AndroidManifest.xml");
            throw new InvalidFormatException("invalid channel");
        }

        // userId and sgId are optional, so a failed lookup does not stop setup.
        loadUserId(appContext);
        loadSgId(appContext);

        eventRecorder = SessionTracker.getInstance(appContext);
        reportScheduler = ReportScheduler.getInstance(appContext);
        networkClient = ApiRequester.getInstance(appContext);

        Logger2.debug(TAG, JsonUtil.toJson(DeviceHelper.getInfo(appContext)));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                // If the application context is not an Application, the cast throws. The catch
                // below then leaves lifecycleRegistered false, and callers must use onResume and
                // onPause themselves.
                Application app = (Application) appContext;
                app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        doOnResume(activity);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        doOnPause(activity);
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
                // This line is reached only when registration succeeded. The flag turns off the
                // manual onResume and onPause paths.
                lifecycleRegistered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initialized = true;
        return true;
    }

    private static String loadAppId(Context context) {
        // A value already given through setAppId takes precedence, so the manifest is read only
        // while appId is empty.
        if (TextUtils.isEmpty(appId)) {
            int _appId = ManifestHelper.getMetaIntOrZero(context, "SOGOUPLUS_APPID");
            if (_appId != 0) {
                appId = String.valueOf(_appId);
            }
        }
        return appId;
    }

    private static String loadChannel(Context context) {
        if (TextUtils.isEmpty(channel)) {
            // setChannel throws for null or for any value outside 1 to 32 word characters,
            // parentheses, underscores and hyphens, so a bad manifest value fails here.
            setChannel(ManifestHelper.getMetaStringOrNull(context, "SOGOUPLUS_CHANNEL"));
        }
        return channel;
    }

    private static void loadSgId(Context context) {
        if (TextUtils.isEmpty(sgId)) {
            // Stored preferences come first. The reflective lookup below runs only when nothing
            // was saved.
            sgId = PrefUtils.getPrefs(context).getString("sgId", null);
            if (TextUtils.isEmpty(sgId)) {
                try {
                    // Looks up an optional class by name and calls its static getter with a null
                    // target. If the class or method is absent, the exception is printed and sgId
                    // stays empty.
                    Class cls = Class.forName("com.evrovan.passportsdk.util.PreferenceUtil");
                    final String value = (String)cls.getMethod("getSgid", Context.class).invoke(null, context);
                    if (value != null) {
                        // Persists the value found, so later launches read it from preferences
                        // without reflection.
                        setSgId(context, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String loadUserId(Context context) {
        if (TextUtils.isEmpty(userId)) {
            // Same order as loadSgId: preferences first, then a reflective call whose failure is
            // printed and ignored.
            userId = PrefUtils.getPrefs(context).getString("userId", null);
            if (TextUtils.isEmpty(userId)) {
                try {
                    Class cls = Class.forName("com.evrovan.passportsdk.LoginManagerFactory");
                    final String value = (String)cls.getMethod("getUserId", Context.class).invoke(null, context);
                    if (value != null) {
                        setUserId(context, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return userId;
    }

    /**
     * Writes to Logger2 right away on the calling thread. Recording and the report check run later
     * on TaskTimer.
     */
    public static void d(final Context context, String tag, String msg) {
        Logger2.debug(tag, msg);
        log(context, 3, tag, msg);
    }

    public static void doOnPause(final Context context) {
        final long time = System.currentTimeMillis();

        TaskTimer.submit(new TaskTimer.TimerCallback() {
            @Override
            public void execute() {
                // onActive runs before onPause so that the session sees activity at this time
                // before the pause is recorded.
                if (ensureInitialized(context)) {
                    eventRecorder.onActive(context, time);
                    eventRecorder.onPause(context, time);
                    reportScheduler.checkReport(time);
                }
            }
        });
    }

    public static void doOnResume(final Context context) {
        final long time = System.currentTimeMillis();

        TaskTimer.submit(new TaskTimer.TimerCallback() {
            @Override
            public void execute() {
                // onActive runs before onResume so that session timing is updated first, then the
                // resume is recorded.
                if (ensureInitialized(context)) {
                    eventRecorder.onActive(context, time);
                    eventRecorder.onResume(context, time);
                    reportScheduler.checkReport(time);
                }
            }
        });
    }

    public static void e(final Context context, String tag, String msg) {
        Logger2.error(tag, msg);
        log(context, 6, tag, msg);
    }

    public static void enableCollectException(boolean enable) {
        collectException = enable;
    }

    public static void enableHttpDNS(final Context context, final boolean enable) {
        // Uses TaskTimer.post with a plain Runnable instead of the timer callback. init must run
        // before setEnabled.
        TaskTimer.post(new Runnable() {
            @Override
            public void run() {
                HttpDnsResolver.init(context);
                HttpDnsResolver.setEnabled(enable);
            }
        });
    }

    public static String[] getAddrByName(String host) {
        return HttpDnsResolver.resolveHost(host);
    }

    public static String getAppId() {
        return appId;
    }

    public static String getChannel() {
        return channel;
    }

    /**
     * Records activity asynchronously and also initializes on the calling thread. Returns null
     * when initialization cannot happen, such as with a null context before any setup. It can
     * throw InvalidFormatException when the app id or channel is missing.
     */
    public static String getDeviceBrand(final Context context) {
        final long time = System.currentTimeMillis();

        TaskTimer.submit(new TaskTimer.TimerCallback() {
            @Override
            public void execute() {
                if (ensureInitialized(context)) {
                    eventRecorder.onActive(context, time);
                    reportScheduler.checkReport(time);
                }
            }
        });

        return ensureInitialized(context) ? DeviceHelper.getInfo(context).getBrand() : null;
    }

    /**
     * May return NOT_SET until getReportStrategy(Context) has run.
     */
    public static ReportStrategy getReportStrategy() {
        return reportStrategy;
    }

    public static ReportStrategy getReportStrategy(Context context) {
        // Resolves the strategy once. After this block it is never NOT_SET again, so the manifest
        // is not read on later calls.
        if (reportStrategy == ReportStrategy.NOT_SET) {
            String id = ManifestHelper.getMetaStringOrNull(context, "SOGOUPLUS_REPORT_STRATEGY");
            if (!TextUtils.isEmpty(id)) {
                reportStrategy = ReportStrategy.fromString(id);
            }
            // Covers both a missing entry and a name fromString does not recognize. Example:
            // "realtime" gives NOT_SET, which becomes APP_START.
            if (reportStrategy == ReportStrategy.NOT_SET) {
                reportStrategy = ReportStrategy.APP_START;
            }
        }
        return reportStrategy;
    }

    public static long getSessionTimeout() {
        if (sessionTimeout == null) {
            // The default is 30 * 1000 = 30000 ms.
            sessionTimeout = 30 * 1000l;
        }
        return sessionTimeout;
    }

    public static String getSgId() {
        return sgId;
    }

    public static String getUdId() {
        return EventReporter.getUdId();
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * Synchronized like ensureInitialized, so callers on other threads see the flag that setup
     * wrote.
     */
    public static synchronized boolean hasInitialized() {
        return initialized;
    }

    public static Response httpGet(final Context context, final String url, final Map<String, String> params) {
        final long time = System.currentTimeMillis();

        TaskTimer.submit(new TaskTimer.TimerCallback() {
            @Override
            public void execute() {
                if (ensureInitialized(context)) {
                    eventRecorder.onActive(context, time);
                    reportScheduler.checkReport(time);
                }
            }
        });

        // The request runs synchronously on the caller's thread. Only the activity bookkeeping is
        // queued.
        return ensureInitialized(context) ? networkClient.get(url, params) : null;
    }

    public static Response httpPost(final Context context, final String url, final Map<String, String> params,
                                    final byte[] content) {
        final long time = System.currentTimeMillis();

        TaskTimer.submit(new TaskTimer.TimerCallback() {
            @Override
            public void execute() {
                if (ensureInitialized(context)) {
                    eventRecorder.onActive(context, time);
                    reportScheduler.checkReport(time);
                }
            }
        });

        // Synchronous, as in httpGet. Returns null when setup cannot run.
        return ensureInitialized(context) ? networkClient.post(url, params, content) : null;
    }

    public static void i(final Context context, String tag, String msg) {
        Logger2.info(tag, msg);
        log(context, 4, tag, msg);
    }

    public static void onCreate(final Context context) {
        final long time = System.currentTimeMillis();

        TaskTimer.submit(new TaskTimer.TimerCallback() {
            @Override
            public void execute() {
                if (ensureInitialized(context)) {
                    eventRecorder.onActive(context, time);
                    reportScheduler.checkReport(time);
                }
            }
        });

        // Initializes right away on the caller's thread, so setup errors surface at this call
        // rather than inside the queued callback.
        ensureInitialized(context);
    }

    public static void onEvent(final Context context, final String eventId) {
        final long time = System.currentTimeMillis();

        TaskTimer.submit(new TaskTimer.TimerCallback() {
            @Override
            public void execute() {
                if (ensureInitialized(context)) {
                    // Allows 1 to 128 word characters, parentheses, underscores and hyphens. For
                    // example "buy item" fails on the space. The check runs inside the callback,
                    // so the exception is thrown on the TaskTimer thread and not to the caller.
                    if (!eventId.matches("[\\w\\(\\)_-]{1,128}")) {
                        throw new InvalidFormatException("invalid eventId");
                    }
                    eventRecorder.onActive(context, time);
                    eventRecorder.countEvent(context, eventId, time);
                    reportScheduler.checkReport(time);
                }
            }
        });
    }

    public static void onEvent(final Context context, final String eventId, final Map<String, String> attribs) {
        final long time = System.currentTimeMillis();

        TaskTimer.submit(new TaskTimer.TimerCallback() {
            @Override
            public void execute() {
                if (ensureInitialized(context)) {
                    // Same eventId rule as the two-argument onEvent, checked before any activity
                    // is recorded.
                    if (!eventId.matches("[\\w\\(\\)_-]{1,128}")) {
                        throw new InvalidFormatException("invalid eventId");
                    }
                    eventRecorder.onActive(context, time);
                    eventRecorder.reportCustomEvent(context, eventId, attribs, time);
                    reportScheduler.checkReport(time);
                }
            }
        });
    }

    public static void onException(final Throwable throwable) {
        final long time = System.currentTimeMillis();
        // The thread and all stack traces are captured here, because by the time the callback runs
        // on the worker thread they would have changed.
        final Thread thread = Thread.currentThread();
        final Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();

        TaskTimer.submit(new TaskTimer.TimerCallback() {
            @Override
            public void execute() {
                // A null context means no setup can start from here. The exception is recorded
                // only if an earlier call already initialized.
                if (ensureInitialized(null)) {
                    reportScheduler.recordException(thread, throwable, stackTraces, time);
                    reportScheduler.checkReport(time);
                }
            }
        });
    }

    public static void onPause(Context context) {
        // Once lifecycle callbacks are registered, onActivityPaused already calls doOnPause, so
        // this call is skipped.
        if (!lifecycleRegistered) {
            doOnPause(context);
        }
    }

    public static void onResume(Context context) {
        // Skipped once lifecycle callbacks are registered, because onActivityResumed already calls
        // doOnResume.
        if (!lifecycleRegistered) {
            doOnResume(context);
        }
    }

    /**
     * Returns false only for null URLs or URLs without the expected scheme, matched
     * case-insensitively. Every matching URL returns true, even when the method is unknown or
     * handling fails, so the caller can treat it as consumed.
     */
    public static boolean onWebView(final Context context, String url) {
        if (url == null || !url.toUpperCase().startsWith("SOGOUPLUS://")) {
            return false;
        }

        try {
            String uri = url;
            String query = null;

            String[] parts = uri.split("\\?", 2);
            uri = parts[0];
            if (parts.length > 0) {
                query = parts[1];
            }

            // With the query removed, a URL of the form "<scheme>://onEvent" splits into
            // ["<scheme>:", "", "onEvent"], so index 2 is the segment right after "//".
            String method = uri.split("/", 4)[2];
            // The query is expected to be URL-encoded JSON whose keys name the arguments, such as
            // eventId, attribs, tag and msg.
            Map parameters =
                    JsonUtil.fromJson(URLDecoder.decode(query, "UTF-8"), Map.class);

            switch (method.toUpperCase()) {
                case "ONEVENT":
                    String eventId = (String) parameters.get("eventId");
                    if (parameters.containsKey("attribs")) {
                        onEvent(context,
                                eventId,
                                (Map<String, String>) parameters.get("attribs"));
                    } else {
                        onEvent(context, eventId);
                    }
                    break;

                case "D":
                    d(context, (String) parameters.get("tag"), (String) parameters.get("msg"));
                    break;

                case "I":
                    i(context, (String) parameters.get("tag"), (String) parameters.get("msg"));
                    break;

                case "V":
                    v(context, (String) parameters.get("tag"), (String) parameters.get("msg"));
                    break;

                case "W":
                    w(context, (String) parameters.get("tag"), (String) parameters.get("msg"));
                    break;

                case "E":
                    e(context, (String) parameters.get("tag"), (String) parameters.get("msg"));
                    break;
            }
        } catch (Exception ex) {
            // Any failure while parsing or dispatching is reported as an exception rather than
            // passed to the WebView caller.
            onException(ex);
        }

        return true;
    }

    public static String requestUdId(Context context) {
        final long time = System.currentTimeMillis();

        TaskTimer.submit(new TaskTimer.TimerCallback() {
            @Override
            public void execute() {
                if (ensureInitialized(context)) {
                    eventRecorder.onActive(context, time);
                    reportScheduler.checkReport(time);
                }
            }
        });

        // Asks ApiRequester for the id synchronously on the caller's thread, after queuing the
        // usual activity bookkeeping.
        return ensureInitialized(context) ? networkClient.ensureUdId() : null;
    }

    public static void setAppId(String _appId) {
        // Throws NumberFormatException for a non-integer such as "12a" before assigning, so a
        // rejected value leaves appId unchanged.
        Integer.parseInt(_appId); // Ensure the value is int type
        appId = _appId;
    }

    public static void setChannel(String _channel) {
        if (_channel == null || !_channel.matches("[\\w\\(\\)_-]{1,32}")) {
            throw new InvalidFormatException("invalid channel");
        }
        channel = _channel;
    }

    public static void setSessionTimeout(int sec) {
        // Values are capped at 600 seconds and stored in milliseconds. For example 45 gives 45000
        // and 900 gives 600000.
        sessionTimeout = (sec > 600 ? 600 : sec) * 1000l;
    }

    public static void setSgId(Context context, String _sgId) {
        // A null or empty value clears both the field and the stored preference, so loadSgId will
        // look it up again on a later launch.
        if (TextUtils.isEmpty(_sgId)) {
            sgId = null;
            PrefUtils.remove(context, "sgId");
        } else {
            sgId = _sgId;
            PrefUtils.putString(context, "sgId", _sgId);
        }
    }

    public static void setUserId(Context context, String _userId) {
        // Same rule as setSgId: empty clears memory and preferences, and anything else is stored
        // in both.
        if (TextUtils.isEmpty(_userId)) {
            userId = null;
            PrefUtils.remove(context, "userId");
        } else {
            userId = _userId;
            PrefUtils.putString(context, "userId", _userId);
        }
    }

    public static String[] translateURL(String url) {
        return HttpDnsResolver.resolveUrl(url);
    }

    public static void v(final Context context, String tag, String msg) {
        Logger2.verbose(tag, msg);
        log(context, 2, tag, msg);
    }

    public static void w(final Context context, String tag, String msg) {
        Logger2.warn(tag, msg);
        log(context, 5, tag, msg);
    }

    public static boolean willCollectException() {
        return collectException;
    }

    public enum ReportStrategy {
        NOT_SET,
        APP_START,
        REALTIME,
        SET_TIME_INTERVAL;

        /**
         * Compares exact, case-sensitive constant names. Any other string gives NOT_SET.
         */
        public static ReportStrategy fromString(String name) {
            for (ReportStrategy strategy : values()) {
                if (strategy.name().equals(name)) {
                    return strategy;
                }
            }
            return NOT_SET;
        }
    }
}
