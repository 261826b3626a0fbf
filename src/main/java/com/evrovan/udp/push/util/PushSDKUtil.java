/*
 * Decides whether this app's PushService is correctly declared, how high its priority is, and
 * whether it should stop and leave the push role to another installed app that handles the same
 * broadcast action. checkAppConfig gates getPushServicePriority. shouldStopSelf caches that
 * priority in the "push_service_setting" preferences, then compareWithAllApps weighs it against
 * each other app's priority, which it reads over IPC through a config retriever. The other push
 * apps come from a PackageManager query for receivers of one action. That query runs either
 * synchronously or on an AsyncTask whose result arrives through LiveData. The LiveData helpers
 * register one-shot observers with observeForever, which the lifecycle library only allows on the
 * main thread.
 */
package com.evrovan.udp.push.util;

import android.Manifest;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.udp.push.IConfigRetriever;
import com.evrovan.udp.push.PushSDK;
import com.evrovan.udp.push.PushService;
import com.evrovan.udp.push.common.Constants;
import com.evrovan.udp.push.ipc.IPCManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 与pushservice相关的工具类
 *
 */
public class PushSDKUtil {
    /**
     * <b>注意:前置条件对检测能力影响非常大,所以请每次修改的时候都进行详细测试!!!</b><BR/>
     * 在推送SDK建议使用前提下,当且仅当前置条件均符合时,才返回true.<BR/>
     * 1.检测AndroidManifest.xml中对 Action,Permission,Service等信息定义的正确性<BR/>
     * 2.检测AndroidManifest.xml中PushService是否有效<BR/>
     */
    public static boolean checkAppConfig(Context context) {
        // The checks run in order and stop at the first failure, so only the first failing check
        // is logged. A null context returns false without logging any failure.
        boolean configR = false;
        LogUtil.log4Console("TAG", "checkAppConfig");
        if (context != null) {
            if (!checkAppPermission(context)) {
                LogUtil.log4Console("TAG", "checkAppPermission fail!!!");
            } else if (!checkAppAction(context)) {
                LogUtil.log4Console("TAG", "checkAppAction fail!!!");
            } else if (!checkAppService(context)) {
                LogUtil.log4Console("TAG", "checkAppService fail!!!");
            } else {
                configR = true;
            }
        }
        return configR;
    }

    /**
     * 检测当前客户端有效权限
     */
    private static boolean checkAppPermission(Context context) {
        boolean configR = false;
        if (context != null) {
            try {
                // Every entry of the permissions array must appear among the permissions this
                // package requests in its manifest; only the request is checked, not whether it
                // was granted. A package with no requested permissions (null array) or any
                // PackageManager exception leaves the result false.
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_PERMISSIONS);
                String[] permissions = pkgInfo.requestedPermissions;
                if (permissions != null) {

                    for (int i = 0; i < PushSDKUtil.permissions.length; i++) {
                        LogUtil.log4Console("TAG", "permission:" + PushSDKUtil.permissions[i] + " check");
                        if (!isPermissionInArr(PushSDKUtil.permissions[i], permissions)) {
                            LogUtil.log4Console("TAG", "permission:" + PushSDKUtil.permissions[i] + " check fail!!!");
                            // Returns false at the first missing permission, so later entries are
                            // neither checked nor logged.
                            return configR;
                        }
                    }
                    configR = true;
                }
            } catch (Exception e) {
            }
        }
        return configR;
    }

    /**
     * Permissions checkAppPermission requires. Adding an entry here makes any app that does not
     * request it fail checkAppConfig and get priority -1.
     */
    private static final String[] permissions = {
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.VIBRATE,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.GET_TASKS
    };

    /**
     * 判断权限是否在给定的权限数组中(忽略大小写)
     */
    private static boolean isPermissionInArr(String pper, String[] arr) {
        // Case-insensitive linear search. A null array or an empty name gives false.
        boolean isPpIn = false;
        if (arr != null && !TextUtils.isEmpty(pper)) {
            for (int i = 0; i < arr.length; i++) {
                if (pper.equalsIgnoreCase(arr[i])) {
                    isPpIn = true;
                    break;
                }
            }
        }
        return isPpIn;
    }

    /**
     * 检测当前客户端有效Action
     */
    private static boolean checkAppAction(Context context) {
        // Rejects only a null context and reads no action declarations, so inside checkAppConfig
        // this step passes whenever the permission step did.
        boolean configR = false;
        if (context != null) {
            configR = true;
        }
        return configR;
    }

    /**
     * 检测当前客户端有效Service
     */
    private static boolean checkAppService(Context context) {
        boolean configR = false;
        if (context != null) {
            try {
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_SERVICES);
                ServiceInfo[] sserviceInfos = pkgInfo.services;
                if (sserviceInfos != null) {
                    for (int i = 0; i < sserviceInfos.length; i++) {
                        // Stops at the first service entry whose name is exactly PushService's
                        // fully qualified class name, and that entry must be both exported and
                        // enabled. A package that declares no such service returns false.
                        if (PushService.class.getName().equals(sserviceInfos[i].name)) {
                            if (sserviceInfos[i].exported && sserviceInfos[i].enabled) {
                                configR = true;
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                if (Constants.DEBUG) e.printStackTrace();
            }
        }
        return configR;
    }


    /**
     * Returns 0 for a null context, -1 when checkAppConfig fails, and otherwise
     * calculatePriority's value. Callers compare these numbers directly, so a misconfigured app
     * ranks below a configured one with a positive priority.
     */
    public static long getPushServicePriority(Context context) {
        long priority = 0L;
        if (context != null) {
            if (checkAppConfig(context)) {
                priority = calculatePriority(context);
            } else {
                priority = -1L;
            }
        }
        return priority;
    }

    /**
     * 计算当前App所对应的PushService优先级
     */
    private static long calculatePriority(Context context) {
        // Priority is 1, plus the manifest meta-data float SdkVersion times ten truncated to a
        // long, plus 1 for a system app. For example, SdkVersion 2.5 on a system app gives 1 + 25
        // + 1 = 27, and an app without meta-data gives 1, or 2 if it is a system app.
        long priority = 1L;
        if (context != null) {
            try {
                String pkgname = context.getPackageName();
                //版本
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkgname, PackageManager.GET_META_DATA);
                // Bundle.getFloat yields 0 when the key is absent, so only a missing meta-data
                // bundle needs the explicit check.
                float version = ai.metaData == null ? 0.0f : ai.metaData.getFloat("SdkVersion");
                priority = priority + (long) (version * 10L);
                //系统应用
                boolean isSystemApp = isSystemApp(context, pkgname);
                if (isSystemApp) {
                    priority = priority + 1L;
                }
            } catch (Exception e) {
                // On failure the value built so far is returned, so an exception before the
                // version step still leaves 1.
                LogUtil.logNative(context, LogUtil.getLogMsg(0, "PushSDKUtil.calculatePriority()_is_error!!!"));
                if (Constants.DEBUG) e.printStackTrace();
            }
        }
        return priority;
    }

    /**
     * 是否是系统应用
     */
    private static boolean isSystemApp(Context context, String packageName) {
        boolean isSystemApp = false;
        if (context != null) {
            if (!TextUtils.isEmpty(packageName)) {
                try {
                    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                            packageName, 0);
                    // FLAG_SYSTEM marks apps installed on the system image. An empty name or an
                    // unknown package gives false.
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        isSystemApp = true;
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG) e.printStackTrace();
                }
            }
        }
        return isSystemApp;
    }

    /**
     * Orders two strings by hashCode, not by content: 1 when p1's hash is larger or p2 is null, 0
     * when the hashes are equal, and -1 otherwise, including for a null p1. Different strings can
     * share a hash and still give 0.
     */
    private static int compareHashCode(String p1, String p2) {
        int r = -1;
        if (p1 != null) {
            if (p2 == null) {
                r = 1;
            } else {
                int hash1 = p1.hashCode();
                int hash2 = p2.hashCode();
                if (hash1 > hash2) {
                    r = 1;
                } else if (hash1 == hash2) {
                    r = 0;
                }
            }
        }
        return r;
    }

    /**
     * 将所有推送app的包名以逗号拼接，并用RSA公钥加密后返回
     */
    public static String getAllPushAppPackages(List<ResolveInfo> infoList) {
        // A null list returns null, and a list with no non-null entries returns an empty,
        // unencrypted string. Otherwise the comma-joined package names are passed to RSACoder. For
        // receivers in packages a and b the plain text is "a,b".
        String packages;
        if (infoList == null) {
            packages = null;
        } else {
            packages = "";
            for (ResolveInfo info : infoList) {
                if (info != null) {
                    packages += info.activityInfo.packageName + ",";
                }
            }
            if (null != packages && packages.length() > 1) {
                // Drops the comma appended after the last name.
                packages = packages.substring(0, packages.length() - 1);
                // getBytes() uses the platform default charset, so the bytes handed to the
                // encryption depend on it.
                byte[] destBytes = packages.getBytes();
                packages = RSACoder.encryptByPublicKey(destBytes, RSACoder.PUBLIC_KEY);
            }
        }

        return packages;
    }

    public static List<ResolveInfo> getAllPushAppsInWorkerThread(Context context) {
        List<ResolveInfo> infoList;
        if (context == null) {
            infoList = null;
        } else {
            // Apps taking part in the push election are those declaring a broadcast receiver for
            // this action. The query blocks the calling thread, and getAllPushApps repeats the
            // same action string, so the two must change together.
            Intent intent = new Intent("com.evrovan.pushservice.action.METHOD");
            infoList = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        }
        return infoList;
    }

    public static String getAllPushAppPackagesInWorkerThread(Context context) {
        return context == null ? null : getAllPushAppPackages(getAllPushAppsInWorkerThread(context));
    }

    public static LiveData<List<ResolveInfo>> getAllPushApps(final Context context) {
        // Delivers the same receiver query as getAllPushAppsInWorkerThread through the returned
        // LiveData. For a null context, null is posted instead of running the task.
        final MutableLiveData<List<ResolveInfo>> result = new MutableLiveData<>();

        if (context == null) {
            result.postValue(null);
        } else {
            AsyncTask<Void, Void, List<ResolveInfo>> task = new AsyncTask<Void, Void, List<ResolveInfo>>() {
                @Override
                protected List<ResolveInfo> doInBackground(Void... params) {
                    Intent intent = new Intent("com.evrovan.pushservice.action.METHOD");
                    return context.getPackageManager().queryBroadcastReceivers(intent, 0);
                }

                @Override
                protected void onPostExecute(List<ResolveInfo> infoList) {
                    // onPostExecute already runs on the main thread, but postValue queues the
                    // value again, so observers see it one main-loop pass later.
                    result.postValue(infoList);
                }
            };
            // From Honeycomb on, execute() runs AsyncTasks one at a time. The thread-pool executor
            // keeps this query from waiting behind other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }

        return result;
    }

    public static LiveData<String> getAllPushAppPackagesInMainThread(final Context context) {
        final MutableLiveData<String> result = new MutableLiveData<>();
        // getAllPushApps is called even for a null context. It posts null there, and result posts
        // its own null, so that path ends with null.
        final LiveData<List<ResolveInfo>> allPushApp = getAllPushApps(context);

        if (context == null) {
            result.postValue(null);
        } else {
            // The observer removes itself on the first value, so each call answers once. The call
            // has to be made on the main thread because observeForever requires it.
            allPushApp.observeForever(new Observer<List<ResolveInfo>>() {
                @Override
                public void onChanged(List<ResolveInfo> resolveInfos) {
                    allPushApp.removeObserver(this);
                    result.postValue(getAllPushAppPackages(resolveInfos));
                }
            });
        }

        return result;
    }

    public static LiveData<String> findPackageByAppidInMainThread(final String appid, final Context context) {
        final MutableLiveData<String> packageName = new MutableLiveData<>();
        if (TextUtils.isEmpty(appid) || context == null) {
            // Unlike postValue, setValue delivers synchronously and must run on the main thread.
            // An empty appid or a null context yields null without any query.
            packageName.setValue(null);
        } else {
            final LiveData<List<ResolveInfo>> appList = PushSDKUtil.getAllPushApps(context);
            appList.observeForever(new Observer<List<ResolveInfo>>() {
                @Override
                public void onChanged(List<ResolveInfo> resolveInfos) {
                    appList.removeObserver(this);
                    packageName.setValue(findPackageByAppid(appid, context, resolveInfos));
                }
            });
        }

        return packageName;
    }

    /**
     * Reads each push receiver's appid from that package's own "push_service_setting" preferences,
     * or else from its manifest meta-data int "appid". As a side effect it fills PushSDK's shared
     * appid-to-package map, keeping the first package seen for each appid. The scan does not stop
     * at a match: if two packages share an appid, the later one is returned while the map keeps
     * the earlier.
     */
    private static String findPackageByAppid(String appid, Context context, List<ResolveInfo> resolveInfoList) {
        String packageName = null;

        if (resolveInfoList != null && context != null) {
            Iterator<ResolveInfo> it = resolveInfoList.iterator();
            HashMap<String, String> appMap = PushSDK.getInstantce(context).getAppMap();
            try {
                while (it.hasNext()) {
                    ResolveInfo resolveInfo = it.next();

                    if (resolveInfo != null) {
                        String pkgName = resolveInfo.activityInfo.packageName;
                        //TODO 需确保所有的注册该广播的app，皆允许外部访问。
                        Context conn = context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
                        if (conn != null) {
                            String _appid = PreferencesUtil.getPreferences(conn, pkgName, "push_service_setting").getString("appid", null);

                            if (TextUtils.isEmpty(_appid)) {
                                ApplicationInfo ai = conn.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                                // A missing appid in metadata becomes the string "0", which is
                                // non-empty and is cached under "0". Null metaData is treated the
                                // same way.
                                _appid = ai.metaData == null ? "0" : "" + ai.metaData.getInt("appid", 0);
                            }

                            if (!TextUtils.isEmpty(_appid)) {
                                // Meta-data appid 1234 becomes "1234" and matches a requested
                                // "1234". A requested "0" matches any package that has neither a
                                // stored nor a meta-data appid.
                                if (_appid.equals(appid)) {
                                    packageName = pkgName;
                                }

                                if (!appMap.containsKey(_appid)) {
                                    appMap.put(_appid, pkgName);
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                if (Constants.DEBUG) e.printStackTrace();
            }
        }

        return packageName;
    }


    /**
     * Answers true when this app's PushService should stop and false when it should keep running.
     * A null context, this app's push service being switched off, or any exception gives true.
     * Otherwise the answer comes from compareWithAllApps, possibly later and from an IPC callback.
     */
    public static LiveData<Boolean> shouldStopSelf(final Context context, final Handler handler) {
        final MutableLiveData<Boolean> result = new MutableLiveData<>();

        if (context == null) {
            result.postValue(true);
        } else {
            try {
                SharedPreferences pref = PreferencesUtil.getPreferences(context, "push_service_setting");
                long localPriority = pref.getLong("priority", 0);
                // A stored 0 means no priority has been cached yet, so it is computed once and
                // saved. A -1 from a failed config check is non-zero and stays cached. It sits
                // under the same key that compareWithAllApps asks other apps for.
                if (localPriority == 0) {
                    localPriority = PushSDKUtil.getPushServicePriority(context);
                    pref.edit().putLong("priority", localPriority).apply();
                }

                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // The enabled status is consulted only when meta-data exists, with
                // PushServiceEnabledDefault (true if absent) as its default. An app with no
                // meta-data at all goes straight to the comparison.
                if (ai != null && ai.metaData != null && !PreferencesUtil.getPushServiceEnabledStatus(context, ai.metaData.getBoolean("PushServiceEnabledDefault", true))) {
                    result.postValue(true);
                } else {
                    // The receiver query runs synchronously here and blocks the caller.
                    List<ResolveInfo> infoList = getAllPushAppsInWorkerThread(context);
                    compareWithAllApps(context, infoList, result, localPriority);
                }

            } catch (Exception e) {
                result.postValue(true);
            }
        }

        return result;
    }

    /**
     * Posts true (stop) as soon as another enabled app has a higher priority, or the same priority
     * and Utils.decideByPackageName returns 2. Posts false (keep running) when at most one app
     * takes part, when no other app is usable, or after the last pending rival loses. needBind
     * holds the packages whose callbacks are still pending. Clearing it after a loss makes later
     * callbacks only release their retriever. needBind is filled before any callback is posted,
     * and every later change happens on the main thread.
     */
    private static void compareWithAllApps(final Context context, final List<ResolveInfo> infoList, final MutableLiveData<Boolean> result, final long selfPriority) {
        try {
            Pair pair = Utils.splitOldAndNew(context, infoList);
            //进程启动时，如果当前进程无法获取有效的系统应用信息列表，则直接返回true
            if (pair == null) {
                result.postValue(true);
            } else {
                if (pair != null) {
                    // Only the second list of the pair is compared below; the first list only
                    // counts toward this size check. A total of zero or one leaves no rival, so
                    // the app keeps running.
                    int oldSize = ((List) pair.first).size();
                    int newSize = ((List) pair.second).size();
                    if (oldSize + newSize <= 1) {
                        result.postValue(false);
                        return;
                    }
                }

                final Set<String> needBind = new HashSet<String>();
                List<Pair<Context, ApplicationInfo>> pairList = new ArrayList<Pair<Context, ApplicationInfo>>();
                for (ResolveInfo info : (List<ResolveInfo>) pair.second) {
                    String packageName = info.activityInfo.packageName;

                    // Skips this app's own package. A package whose context or ApplicationInfo
                    // cannot be obtained throws, and the outer catch then posts true.
                    if (!context.getPackageName().equals(packageName)) {
                        Context conn = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                        if (conn != null) {
                            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(conn.getPackageName(), PackageManager.GET_META_DATA);
                            if (ai != null) {
                                needBind.add(packageName);
                                pairList.add(new Pair<Context, ApplicationInfo>(conn, ai));
                            }
                        }
                    }
                }

                // With no rival left, this app keeps running. There is no return here, but the
                // loop below then has nothing to iterate.
                if (pairList.isEmpty()) {
                    result.postValue(false);
                }

                for (Pair<Context, ApplicationInfo> pair1 : pairList) {
                    final Context otherContext = pair1.first;
                    final ApplicationInfo otherAppInfo = pair1.second;
                    final String otherPackage = otherContext.getPackageName();
                    // The retriever arrives through LiveData, and observeForever must be called on
                    // the main thread, so observation is posted to the main-thread handler.
                    final LiveData<IConfigRetriever> configRetrieverLiveData = IPCManager.getInstance(context).getConfigRetriever(otherContext);

                    Utils.mainThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            configRetrieverLiveData.observeForever(new Observer<IConfigRetriever>() {
                                @Override
                                public void onChanged(IConfigRetriever retriever) {
                                    configRetrieverLiveData.removeObserver(this);

                                    if (needBind.isEmpty()) {
                                        //如果needBind已经为空，则表示不需要异常通知这个对象了，因为已经结束比较了。所有需要释放这个对象
                                        IPCManager.getInstance(context).releaseConfigRetriever(otherPackage, retriever, true);
                                    } else {
                                        // Removed before the checks so that the callback of the
                                        // last pending rival finds needBind empty and can post the
                                        // final false.
                                        needBind.remove(otherPackage);
                                        if (otherAppInfo.metaData != null) {
                                            //检查多个app的SDK开启状态(即本地配置或服务端下发的多app的开启状态)
                                            if (!otherAppInfo.metaData.getBoolean("PushServiceEnabledDefault", true)) {
                                                boolean enabled = false;
                                                try {
                                                    // A null retriever or a RemoteException leaves
                                                    // enabled false, so an unreachable rival is skipped
                                                    // as if its push service were off. The default is
                                                    // false because that app's manifest switches the
                                                    // service off by default.
                                                    enabled = retriever == null ? false : retriever.getConfigBoolean1("push_service_setting", "push_service_enabled", false);
                                                } catch (RemoteException e) {
                                                }
                                                if (!enabled) {
                                                    if (needBind.isEmpty()) {
                                                        // If the skipped rival was the last pending one,
                                                        // this app has outlasted all the others and keeps
                                                        // running.
                                                        IPCManager.getInstance(context).holdConfigRetriver(context.getPackageName());
                                                        result.postValue(false);
                                                    }
                                                    IPCManager.getInstance(context).releaseConfigRetriever(otherPackage, retriever, true);

                                                    return;
                                                }
                                            } else {
                                                boolean enabled = false;
                                                try {
                                                    // Same check with a default of true. A null
                                                    // retriever or a RemoteException still counts as
                                                    // disabled.
                                                    enabled = retriever == null ? false : retriever.getConfigBoolean1("push_service_setting", "push_service_enabled", true);
                                                } catch (RemoteException e) {
                                                }
                                                if (!enabled) {
                                                    if (needBind.isEmpty()) {
                                                        IPCManager.getInstance(context).holdConfigRetriver(context.getPackageName());
                                                        result.postValue(false);
                                                    }
                                                    IPCManager.getInstance(context).releaseConfigRetriever(otherPackage, retriever, true);

                                                    return;
                                                }
                                            }
                                        }

                                        //优先级由另一个app管理
                                        long otherPriority = 0;
                                        if (retriever != null) {
                                            try {
                                                otherPriority = retriever.getConfigLong1("push_service_setting", "priority", 0);
                                            } catch (RemoteException e) {
                                            }
                                        }
                                        // A stored 0, a null retriever or a failed call falls back
                                        // to computing the rival's priority from its package
                                        // context. For example, a rival at 27 against this app at
                                        // 26 makes this app stop.
                                        if (otherPriority == 0) {
                                            otherPriority = PushSDKUtil.getPushServicePriority(otherContext);
                                        }

                                        if (otherPriority > selfPriority) {
                                            LogUtil.logNative(context, LogUtil.getLogMsg(1, "localPriority=" + selfPriority + ";otherPackageName=" + otherPackage + ",otherPriority=" + otherPriority));
                                            result.postValue(true);
                                            // Undoes any earlier hold and clears needBind, so
                                            // callbacks still to come only release their
                                            // retrievers instead of posting a result.
                                            IPCManager.getInstance(context).unHoldConfigRetriver(context.getPackageName());
                                            needBind.clear();//清空，意味着不再需要通知等待的app了
                                            IPCManager.getInstance(context).releaseConfigRetriever(otherPackage, retriever, true);
                                        } else if (otherPriority == selfPriority && Utils.decideByPackageName(context.getPackageName(), otherPackage) == 2) {
                                            //优先级相同时，由包名决定
                                            result.postValue(true);
                                            IPCManager.getInstance(context).unHoldConfigRetriver(context.getPackageName());
                                            needBind.clear();//清空，意味着不再需要通知等待的app了
                                            IPCManager.getInstance(context).releaseConfigRetriever(otherPackage, retriever, true);
                                        } else {
                                            // This app beats the current rival, but it reports
                                            // false only once no rival is pending, since a later
                                            // callback may still post true.
                                            if (needBind.isEmpty()) {
                                                result.postValue(false);
                                                IPCManager.getInstance(context).holdConfigRetriver(context.getPackageName());
                                            }
                                            IPCManager.getInstance(context).releaseConfigRetriever(otherPackage, retriever, true);
                                        }
                                    }
                                }
                            });
                        }

                    });
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG) e.printStackTrace();
            // Any exception before the callbacks are posted, such as a missing package, reports
            // true. Exceptions inside the callbacks are not caught here.
            result.postValue(true);
        }
    }

    public static void clearAllAppBindStatus(Context context) {
        // Removes every entry from the "push_service_setting_bind" preferences. apply() writes to
        // disk asynchronously.
        SharedPreferences pref = PreferencesUtil.getPreferences(context, "push_service_setting_bind");
        pref.edit().clear().apply();
    }

    /**
     * Estimates the last activity as the later modification time of two preference files, or -1 if
     * neither exists. For times 1000 and 2500 it returns 2500.
     */
    public static long guessAppLastActiveTime(Context context) {
        File sharedPrefsDir;

        // getDataDir exists from API 24. Older versions, and devices where the call fails, fall
        // back to the shared_prefs directory beside the files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                sharedPrefsDir = new File(context.getDataDir(), "shared_prefs");
            } catch (NoSuchMethodError error) {
                sharedPrefsDir = new File(context.getFilesDir(), "../shared_prefs");
            } catch (Exception e) {
                sharedPrefsDir = new File(context.getFilesDir(), "../shared_prefs");
            }
        } else {
            sharedPrefsDir = new File(context.getFilesDir(), "../shared_prefs");
        }

        File pushServiceSettingFile = new File(sharedPrefsDir, context.getPackageName() + ".push_service_setting.xml");
        File pushServiceSettingBindFile = new File(sharedPrefsDir, context.getPackageName() + ".push_service_setting_bind.xml");

        long lastModifiedAt = -1;

        if (pushServiceSettingFile.exists()) {
            lastModifiedAt = pushServiceSettingFile.lastModified();
        }

        if (pushServiceSettingBindFile.exists()) {
            long timestampB = pushServiceSettingBindFile.lastModified();

            // Keeps the larger timestamp. The -1 left by a missing first file always loses to the
            // second file's time.
            if (lastModifiedAt < timestampB) {
                lastModifiedAt = timestampB;
            }
        }

        if (LogUtil.ENABLE_LOG) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(lastModifiedAt);
            LogUtil.log4Console("Connection_Process", "Last Active At: " + c.toString());
        }

        return lastModifiedAt;
    }
}
