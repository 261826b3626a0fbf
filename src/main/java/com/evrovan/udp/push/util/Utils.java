/*
 * Finds which installed app running this push SDK holds the live push connection, elects the
 * highest-priority push app, and reads push enablement flags, plus small launcher, thread and
 * diagnostic helpers. Most lookups are asynchronous and return LiveData: getServiceInfo asks
 * PushSDKUtil for candidate apps, splitOldAndNew sorts them into apps read through public
 * SharedPreferences and apps queried over Binder, and each Binder app then gets a config retriever
 * from IPCManager. Every observer removes itself after its first useful value. Per-call sets,
 * flags and maps shared by those observers decide when one final result is posted. Retrievers that
 * are not handed on or held are returned through releaseConfigRetriever.
 */
package com.evrovan.udp.push.util;

import android.app.ActivityManager;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.udp.push.IConfigRetriever;
import com.evrovan.udp.push.common.CommonInfo;
import com.evrovan.udp.push.common.Constants;
import com.evrovan.udp.push.ipc.IPCManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Utils {
    /**
     * Mutable holder for a "winner already found" flag that the anonymous observers of one lookup
     * share and flip, since a captured local boolean could not be reassigned from inside them.
     */
    static class BoolWrapper {
        boolean val = false;
    }

    /**
     * Built on first use by mainThreadHandler and reused by every later call.
     */
    private static Handler sMainThreadHandler = null;

    public static boolean isEmpty(String str) {
        // Whitespace-only input counts as empty, so "  " gives true, as does null.
        return str == null || str.trim().equals("");
    }

    /**
     * 检查sdk版本格式是否正确
     *
     * @param sdkVersion 当前sdk版本
     * @return true：版本号是一个x.y格式的字符串，且等于4.2
     */
    public static boolean checkSdkVersionFormat(String sdkVersion) {
        // A null version cannot be checked and fails at once.
        if (sdkVersion == null) {
            return false;
        }

        // The dot split rejects strings that are not two parts, e.g. "4.2.1" gives three parts and
        // fails here, while "4.3" passes the split and then fails the equality below.
        String[] vers = sdkVersion.split("\\.");
        if (vers.length != 2) {
            return false;
        }

        if (!"4.2".equals(sdkVersion)) {
            return false;
        }

        return true;
    }

    /**
     * Posts the first retriever whose remote config reports is_connected as true, or null when no
     * candidate is connected. The winning retriever is not released here, so the caller receives
     * it still bound. observed.first holds the packages still waiting for an answer, and
     * observed.second records that a winner was posted.
     */
    public static LiveData<IConfigRetriever> getActivePushConfigRetriever(final Context context) {
        final MutableLiveData<IConfigRetriever> connected = new MutableLiveData<>();
        final Pair<Set<String>, BoolWrapper> observed = new Pair<Set<String>, BoolWrapper>(new HashSet<String>(), new BoolWrapper());
        if (context == null) {
            // With no context there is nothing to query, so null is posted at once.
            connected.postValue(null);
        } else {
            try {
                final LiveData<List<String>> serviceInfoLiveData = getServiceInfo(context);
                serviceInfoLiveData.observeForever(new Observer<List<String>>() {
                    @Override
                    public void onChanged(List<String> strings) {
                        // Only the first candidate list is handled, and the observer detaches so
                        // later emissions do not start a second round of binding.
                        serviceInfoLiveData.removeObserver(this);
                        if (strings == null || strings.size() == 0) {
                            connected.postValue(null);
                            return;
                        }

                        // A package that no longer exists throws NameNotFoundException and is
                        // skipped, so it is never counted as pending.
                        Set<Context> contexts = new HashSet<>();
                        for (int i = 0; i < strings.size(); i++) {
                            Context c = null;
                            try {
                                {
                                    c = context.createPackageContext(strings.get(i), Context.CONTEXT_IGNORE_SECURITY);
                                    if (c != null) {
                                        String packageName = strings.get(i);
                                        observed.first.add(packageName);
                                        contexts.add(c);
                                    }
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                        }
                        // When no package context could be made the answer is null, and the
                        // binding loop below has nothing to iterate.
                        if (contexts.isEmpty()) {
                            connected.postValue(null);
                        }
                        // Each package binds on its own, and their answers may arrive in any
                        // order, which is why the shared pending set and winner flag exist.
                        for (final Context packageContext : contexts) {
                            final LiveData<IConfigRetriever> retrieverLiveData = IPCManager.getInstance(context)
                                    .getConfigRetriever(packageContext);
                            final String pkgName = packageContext.getPackageName();
                            retrieverLiveData.observeForever(new Observer<IConfigRetriever>() {
                                @Override
                                public void onChanged(IConfigRetriever retriever) {
                                    // The package leaves the pending set before any checks, so the
                                    // last package to answer finds the set empty and can post the
                                    // final null.
                                    retrieverLiveData.removeObserver(this);
                                    observed.first.remove(pkgName);
                                    // After a win, retrievers that answer later are not
                                    // checked and are released with unbinding.
                                    if (observed.second.val) {
                                        IPCManager.getInstance(context).releaseConfigRetriever(pkgName, retriever, true);
                                    } else {
                                        // A null retriever or a failed remote call both count as
                                        // not connected.
                                        boolean isPushConnected = false;
                                        try {
                                            isPushConnected = retriever == null ? false : retriever.getConfigBoolean1("push_service_setting", "is_connected", false);
                                        } catch (RemoteException e) {
                                        }
                                        if (isPushConnected) {
                                            observed.second.val = true;
                                            // The connected retriever is posted without release
                                            // because the caller uses it.
                                            connected.postValue(retriever);
                                        } else {
                                            IPCManager.getInstance(context).releaseConfigRetriever(pkgName, retriever, true);
                                            // Posts null only once every package has answered
                                            // without a win. With packages A and B both
                                            // disconnected, after A the set still holds B, and
                                            // after B it is empty, so null is posted then.
                                            if (observed.first.isEmpty()) {
                                                connected.postValue(null);
                                            }
                                        }
                                    }
                                }
                            });

                        }
                    }
                });
            } catch (Exception e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
                // Any failure while starting the lookup is reported as "no retriever".
                connected.postValue(null);
            }
        }
        return connected;
    }
    /**
     * Reads this app's own push switch. The manifest meta-data flag PushServiceEnabledDefault,
     * which is true when absent, becomes the default for the stored push_service_enabled
     * preference. For example, a flag of false with no stored value gives false, and a stored true
     * gives true whatever the flag says.
     */
    public static boolean isPushEnable(Context context) {
        SharedPreferences preferences = PreferencesUtil.getPreferences(context, "push_service_setting");
        boolean pushServiceEnabled = false;
        String pkgName = context.getApplicationContext().getPackageName();
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // With no meta-data bundle the switch is treated as on and the stored preference is
            // not read.
            if(info == null ||
                    info.metaData == null){
                pushServiceEnabled = true;
            }else{
                pushServiceEnabled = info.metaData.getBoolean("PushServiceEnabledDefault"
                        ,true) ?
                        preferences.getBoolean("push_service_enabled", true) :
                        preferences.getBoolean("push_service_enabled", false)

                ;
            }
        } catch (PackageManager.NameNotFoundException e) {
            if(Constants.DEBUG){
                e.printStackTrace();
            }
            // If the app's own package cannot be looked up, push is reported as enabled.
            pushServiceEnabled = true;
        }
        return pushServiceEnabled;
    }

    /**
     * 获取默认桌面包名
     */
    public static String getLauncherPackageName(Context context) {

        // Resolves the activity for the HOME intent and returns its package, or an empty string
        // when there is no context or no match.
        if (context == null) {
            return "";
        }

        Intent homeIntent = new Intent("android.intent.action.MAIN");
        homeIntent.addCategory("android.intent.category.HOME");
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo info = packageManager.resolveActivity(homeIntent, 0);
        if (info == null || info.activityInfo == null) {
            return "";
        }

        // A match whose package is "android" is treated as no single launcher and gives an empty
        // string.
        if ("android".equals(info.activityInfo.packageName)) {
            return "";
        }

        return info.activityInfo.packageName;

    }


    /**
     * Emits true once any candidate app reports is_connected over Binder, and false when none does
     * or the lookup fails. The candidate list comes from getServiceInfo, and the per-package
     * checks run in the private overload below.
     */
    public static LiveData<Boolean> isPushConnected(final Context context) {
        final MutableLiveData<Boolean> isConnected = new MutableLiveData<>();
        if (context == null) {
            isConnected.postValue(false);
        } else {
            try {
                LiveData<List<String>> serviceInfo = getServiceInfo(context);
                serviceInfo.observeForever(new Observer<List<String>>() {
                    @Override
                    public void onChanged(List<String> list) {
                        // Each candidate list that arrives starts a fresh round of checks that
                        // post into the same LiveData.
                        isPushConnected(context, list, isConnected);
                    }
                });
            } catch (Exception e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
                isConnected.postValue(false);
            }
        }
        return isConnected;
    }

    /**
     * tobeTested holds the packages still waiting for an answer. Success clears it, so every later
     * answer sees an empty set, releases its retriever and stops. A NameNotFoundException for any
     * package ends the first loop before anything is bound, and the outer catch posts false for
     * the whole call.
     */
    private static void isPushConnected(final Context context, List<String> list, final MutableLiveData<Boolean> isConnected) {
        try {
            if (list == null || list.size() == 0) {
                isConnected.postValue(false);
                return;
            }
            Context c = null;
            Set<Context> contexts = new HashSet<>();
            final Set<String> tobeTested = new HashSet<>();
            for (int i = 0; i < list.size(); i++) {
                {
                    c = context.createPackageContext(list.get(i), Context.CONTEXT_IGNORE_SECURITY);
                    if (c != null) {
                        tobeTested.add(list.get(i));
                        contexts.add(c);
                    }
                }
            }
            // No testable package means the answer is false, and the binding loop then has nothing
            // to run.
            if (tobeTested.isEmpty()) {
                isConnected.postValue(false);
            }
            for (final Context packageContext : contexts) {
                final String pkgName = packageContext.getPackageName();
                final LiveData<IConfigRetriever> configLiveData = IPCManager.getInstance(context)
                        .getConfigRetriever(packageContext);
                configLiveData.observeForever(new Observer<IConfigRetriever>() {
                    @Override
                    public void onChanged(IConfigRetriever retriever) {

                        // Detaching after the first value keeps each package to a single answer.
                        configLiveData.removeObserver(this);
                        // An empty set means a result was already posted. Answers that arrive late
                        // are released with unbinding and return here.
                        if (tobeTested.isEmpty()) {
                            IPCManager.getInstance(context).releaseConfigRetriever(pkgName, retriever, true);
                            return;
                        }
                        // A null retriever or a RemoteException leaves the result false for this
                        // package.
                        boolean isPushConnected = false;
                        if (retriever != null) {
                            try {
                                isPushConnected = retriever
                                        .getConfigBoolean1("push_service_setting",
                                                "is_connected", false);
                            } catch (RemoteException e) {
                                if (Constants.DEBUG) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (isPushConnected) {
                            // Clearing the set marks the result as posted for every answer still
                            // outstanding.
                            isConnected.postValue(true);
                            tobeTested.clear();
                        } else {
                            tobeTested.remove(pkgName);
                            // Only the last package to answer without success posts false.
                            if (tobeTested.isEmpty()) {

                                isConnected.postValue(false);
                            }
                        }
                        // This path needs only the boolean, so every retriever it reads is
                        // released with unbinding, the connected one included.
                        IPCManager.getInstance(context).releaseConfigRetriever(pkgName, retriever, true);
                    }
                });
            }

        } catch (Exception e) {
            isConnected.postValue(false);
        }
    }

    /**
     * Returns 2 when otherCom should win over currentCom and 1 otherwise. The larger
     * String.hashCode wins, and equal hashes fall back to a comparison of dot-separated segments.
     * For example, if otherCom's hash is 10 and currentCom's is 7, the result is 2.
     */
    public static int decideByPackageName(String currentCom, String otherCom) {
        int ret = 1;
        // Callers pass an empty leader name before any leader exists, and "".hashCode() is 0, so
        // any other name with a positive hash beats it.
        if (otherCom.hashCode() > currentCom.hashCode()) {
            ret = 2;
        } else if (otherCom.hashCode() == currentCom.hashCode()) {
            final String[] vers1 = otherCom.split("\\.");
            final String[] vers2 = currentCom.split("\\.");
            final int vers1Len = vers1.length;
            final int vers2Len = vers2.length;
            // maxLength is the longer of the two segment counts.
            final int maxLength = vers1Len >= vers2Len ? vers1Len : vers2Len;

            // Walks both names from their last segment toward the first, and the first segment
            // pair whose hashes differ decides.
            for (int i = 0; i < maxLength; i++) {
                int result = compareHashCode(vers1[vers1Len - i - 1], vers2[vers2Len - i - 1]);
                // compareHashCode returns 1 when otherCom's segment has the larger hash, which
                // means otherCom wins.
                if (result == 1) {
                    ret = 2;
                    break;
                }
                // A result of -1 means currentCom's segment is larger, so the loop stops and 1 is
                // returned. A result of 0 moves on to the next segment toward the front.
                if (result != 0) {
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Sorts push apps into a pair whose first list holds apps read through public
     * SharedPreferences and whose second list holds apps queried over Binder. A package whose
     * context or application info cannot be loaded appears in neither list. A null or empty input
     * returns null instead of a pair, so callers must handle that.
     */
    public static Pair<List<ResolveInfo>, List<ResolveInfo>> splitOldAndNew(Context context, List<ResolveInfo> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        Context c = null;
        List<ResolveInfo> publicSp = new ArrayList<>();
        List<ResolveInfo> binder = new ArrayList<>();
        String packageName;
        for (int i = 0; i < list.size(); i++) {
            boolean binderFlag;
            c = null;
            packageName = list.get(i).activityInfo.packageName;
            try {
                c = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                // getApplicationInfo can also throw NameNotFoundException, which skips the
                // package.
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (c == null) {
                    continue;
                }
                // The calling app itself is always placed in the Binder list, whatever its SDK
                // version.
                if (TextUtils.equals(packageName, context.getPackageName())) {
                    binderFlag = false;
                    binder.add(list.get(i));
                } else {
                    try {
                        // Opening the other app's public preferences acts as a probe: a
                        // SecurityException here sends the app to the Binder list instead.
                        SharedPreferences sharedPreferences = PreferencesUtil.tryGetPublicPreferences(c, packageName, "push_service_setting");
                        if (applicationInfo.metaData != null) {
                            // SdkVersion is read as a float, and a missing key reads as 0. So 4.2
                            // lands in the Binder list, while 4.1 or a missing value lands in the
                            // public list.
                            if (applicationInfo.metaData.getFloat("SdkVersion") > 4.19999F) {
                                binderFlag = true;
                                binder.add(list.get(i));
                            } else {
                                binderFlag = false;
                                publicSp.add(list.get(i));
                            }
                        } else {
                            binderFlag = false;
                            publicSp.add(list.get(i));
                        }
                    } catch (SecurityException e) {
                        binderFlag = true;
                        binder.add(list.get(i));
                    }
                }
                LogUtil.log4Console("TAG", packageName + " is using " + (binderFlag ? "Binder." : "public Shared Preference."));
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
        }
        return new Pair<List<ResolveInfo>, List<ResolveInfo>>(publicSp, binder);
    }

    /**
     * Elects the highest-priority push apps. The first list of each posted pair comes from
     * public-preference apps and the second from Binder apps. When there are no Binder apps, one
     * value is posted with an empty second list. Otherwise an interim pair with a null second list
     * is posted, then a final pair with a null first list once every Binder app has answered. A
     * null context returns null instead of a LiveData.
     */
    public static LiveData<Pair<List<String>, List<String>>> getHighestServiceInfo(final Context context) {
        if (context == null) {
            return null;
        }
        final MutableLiveData<Pair<List<String>, List<String>>> highestServicesLiveData = new MutableLiveData<>();
        final LiveData<List<ResolveInfo>> listLiveData = PushSDKUtil.getAllPushApps(context);
        listLiveData.observeForever(new Observer<List<ResolveInfo>>() {
            @Override
            public void onChanged(List<ResolveInfo> resolveInfos) {
                // Only the first list of installed push apps is used.
                listLiveData.removeObserver(this);

                if (resolveInfos == null || resolveInfos.isEmpty()) {
                    // With no push apps both lists are empty, and no Binder round is started.
                    highestServicesLiveData.setValue(new Pair<List<String>, List<String>>(new ArrayList<String>(), new ArrayList<String>()));
                    return;
                }

                // The leader search starts at -2 with an empty name, so the first enabled app with
                // a non-zero priority above -2 becomes the leader.
                long highestPriority = -2;
                String pkgName = "";

                List<String> sameLevelPkgNames = new ArrayList<>();

                Pair<List<ResolveInfo>, List<ResolveInfo>> pair = splitOldAndNew(context, resolveInfos);

                List<ResolveInfo> publicSharedPreferenceList = pair.first;
                List<ResolveInfo> binderList = pair.second;

                for (ResolveInfo info : publicSharedPreferenceList) {
                    Context c = null;

                    String packetName = info.activityInfo.packageName;
                    LogUtil.log4Console("TAG", "packetName:" + packetName);
                    try {
                        c = context.createPackageContext(packetName, Context.CONTEXT_IGNORE_SECURITY);
                        if (c == null) {
                            continue;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        continue;
                    }

                    try {
                        SharedPreferences sp = PreferencesUtil.tryGetPublicPreferences(c, packetName, "push_service_setting");
                        // Priority 0, also the default when unset, puts the app in the same-level
                        // list at once and skips the enable check.
                        long priority = sp.getLong("priority", 0);
                        if (priority == 0) {
                            sameLevelPkgNames.add(packetName);
                            continue;
                        }
                        LogUtil.log4Console("TAG", "otherPriority:" + priority);
                        // Disabled apps cannot take the lead.
                        boolean disable = pushIsDisable(c, sp);
                        if (disable) {
                            continue;
                        }
                        // A strictly higher priority replaces the leader. On a tie,
                        // decideByPackageName(leader, candidate) returning 2 lets the candidate
                        // take over.
                        if (priority > highestPriority
                                || (priority == highestPriority && (decideByPackageName(pkgName, packetName) == 2))) {
                            highestPriority = priority;
                            pkgName = packetName;
                        }
                    } catch (SecurityException e) {
                    } catch (Exception e) {
                    }
                }
                // The leader is appended unless the same-level list already holds it, so no name
                // appears twice.
                boolean alreadyAdded = false;
                for (int i = 0; i < sameLevelPkgNames.size(); i++) {
                    if (pkgName.equals(sameLevelPkgNames.get(i))) {
                        alreadyAdded = true;
                        break;
                    }
                }
                if (!alreadyAdded && !TextUtils.isEmpty(pkgName)) {
                    sameLevelPkgNames.add(pkgName);
                }
                if (binderList.isEmpty()) {
                    highestServicesLiveData.setValue(new Pair<>(sameLevelPkgNames, new ArrayList<String>()));
                    return;
                } else {
                    // A null second list tells observers that the Binder election is still
                    // running.
                    highestServicesLiveData.setValue(new Pair<>(sameLevelPkgNames, null));
                }
                // Per-package state for the Binder round: -2 means no answer yet, -1 means
                // disabled or unreachable, and any other value is the reported priority.
                final Map<String, Long> binderLivePair = new HashMap<>();
                for (ResolveInfo info : binderList) {
                    binderLivePair.put(info.activityInfo.packageName, (long) -2);
                }
                // One map is shared by all apps, so the final loop sees every bound retriever.
                final Map<String, IConfigRetriever> bindedRetriever = new HashMap<>();
                for (final ResolveInfo info : binderList) {
                    Context c = null;
                    ApplicationInfo appInfo = null;
                    final String packetName = info.activityInfo.packageName;
                    LogUtil.log4Console("TAG", "packetName:" + packetName);
                    try {
                        c = context.createPackageContext(packetName, Context.CONTEXT_IGNORE_SECURITY);
                        appInfo = context.getPackageManager().getApplicationInfo(packetName, PackageManager.GET_META_DATA);

                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    // c stays null only when the package lookup threw. Dropping the entry stops it
                    // from keeping the -2 that would block completion.
                    if (c == null) {
                        binderLivePair.remove(packetName);
                        continue;
                    }
                    final LiveData<IConfigRetriever> configRetrieverLiveData = IPCManager.getInstance(context).getConfigRetriever(c);
                    final ApplicationInfo appInfoCopy = appInfo;
                    configRetrieverLiveData.observeForever(new Observer<IConfigRetriever>() {
                        @Override
                        public void onChanged(IConfigRetriever retriever) {
                            // appInfoCopy is null if getApplicationInfo threw, and its metaData
                            // may also be null. Either case falls back to enabled.
                            boolean enableDefault = appInfoCopy == null || appInfoCopy.metaData == null
                                    || appInfoCopy.metaData.getBoolean("PushServiceEnabledDefault", true);
                            // Only a non-null retriever is stored and detaches the observer. A
                            // null value leaves the observer attached, so a later value for the
                            // same package can still be recorded.
                            if (retriever != null) {
                                bindedRetriever.put(packetName, retriever);
                                configRetrieverLiveData.removeObserver(this);
                                try {
                                    boolean enable = retriever.getConfigBoolean1("push_service_setting", "push_service_enabled", enableDefault);
                                    // Priority defaults to 0 on the remote side when unset, which
                                    // puts the app among the same-level winners.
                                    long priority = retriever.getConfigLong1("push_service_setting", "priority", 0);
                                    if (LogUtil.ENABLE_LOG) {
                                        LogUtil.log4Console("Connection_Process", "Electing Connection App: " + packetName + ", enable: " + enable + ", priority: " + priority);
                                    }
                                    // A disabled app is stored as -1, which is neither 0 nor above
                                    // the starting highest of 0, so it can never win.
                                    binderLivePair.put(packetName, enable ? priority : -1);
                                } catch (RemoteException e2) {
                                    binderLivePair.put(packetName, (long) -1);
                                    if (LogUtil.ENABLE_LOG) {
                                        LogUtil.log4Console("Connection_Process", "Electing Connection App: " + packetName + ", ");
                                    }
                                }
                            } else {
                                binderLivePair.put(packetName, (long) -1);
                            }
                            // The whole map is re-scanned on every answer, and only the answer
                            // that fills in the last -2 finds allDone still true.
                            final List<String> highestList = new ArrayList<>();
                            long highest = 0;
                            String pkgName = null;
                            boolean allDone = true;
                            for (Map.Entry<String, Long> entry : binderLivePair.entrySet()) {
                                // Any package still at -2 means the election is unfinished, so
                                // this callback posts nothing.
                                if (entry.getValue() == -2) {
                                    allDone = false;
                                    break;
                                }
                                // Every app with priority 0 joins the winners alongside the single
                                // leader.
                                if (entry.getValue() == 0) {
                                    highestList.add(entry.getKey());
                                } else if ((entry.getValue()) > highest && !TextUtils.equals(pkgName, entry.getKey())) {
                                    highest = entry.getValue();
                                    pkgName = entry.getKey();
                                } else if (entry.getValue() == highest
                                        && decideByPackageName(pkgName, entry.getKey()) == 2) {
                                    highest = entry.getValue();
                                    pkgName = entry.getKey();
                                }
                            }
                            // Example: the map {A:5, B:0, C:-1} gives highestList [B] and leader
                            // A, so the winners are [B, A], and C is left in bindedRetriever and
                            // unbound below.
                            if (allDone) {
                                boolean alreadyAdded = false;
                                if (!TextUtils.isEmpty(pkgName)) {
                                    for (String s : highestList) {
                                        if (TextUtils.equals(s, pkgName)) {
                                            alreadyAdded = true;
                                            break;
                                        }
                                    }
                                    if (!alreadyAdded) {
                                        highestList.add(pkgName);
                                    }
                                }
                                if (LogUtil.ENABLE_LOG) {
                                    LogUtil.log4Console("Connection_Process", "Decided Highest: " + pkgName);
                                }
                                // Each winner is held first and then released without unbinding,
                                // so its connection stays up. Removing it from bindedRetriever
                                // leaves only the losers for the final loop.
                                for (String s : highestList) {
                                    IPCManager.getInstance(context).holdConfigRetriver(s);
                                    IPCManager.getInstance(context).releaseConfigRetriever(s, bindedRetriever.get(s), false);
                                    bindedRetriever.remove(s);
                                }
                                highestServicesLiveData.setValue(new Pair<List<String>, List<String>>(null, highestList));
                                // Every remaining retriever lost the election and is released with
                                // unbinding.
                                for (Map.Entry<String, IConfigRetriever> entry : bindedRetriever.entrySet()) {
                                    IPCManager.getInstance(context).releaseConfigRetriever(entry.getKey(), entry.getValue(), true);
                                }
                                bindedRetriever.clear();
                            }

                        }
                    });
                }
            }
        });
        return highestServicesLiveData;
    }

    /**
     * Returns true when push is off for the package that owns the given context, using the same
     * rule as isPushEnable but against the given preferences. Null arguments or a missing
     * application info count as disabled. Example: with PushServiceEnabledDefault true and no
     * stored value, the result is false.
     */
    public static boolean pushIsDisable(Context context, SharedPreferences sharedPreferences) {
        if (context == null || sharedPreferences == null) {
            return true;
        }
        boolean disable = true;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                return disable;
            }
            Bundle bundle = applicationInfo.metaData;
            if (bundle == null) {
                // Unlike isPushEnable, a missing meta-data bundle counts as disabled here.
                disable = true;
            } else {
                disable = bundle.getBoolean("PushServiceEnabledDefault", true)
                        ? !sharedPreferences.getBoolean("push_service_enabled", true)
                        : !sharedPreferences.getBoolean("push_service_enabled", false);
            }
        } catch (Exception e) {
            if (Constants.DEBUG) {
                e.printStackTrace();
            }
            // A failed lookup counts as enabled.
            disable = false;
        }
        return disable;
    }

    /**
     * Orders two strings by hashCode, returning 1, 0 or -1. A null first argument gives -1 and a
     * null second argument gives 1.
     */
    private static int compareHashCode(String ver1, String ver2) {

        if (ver1 == null) {
            return -1;
        }
        if (ver2 == null) {
            return 1;
        }

        int ver1Int = ver1.hashCode();
        int ver2Int = ver2.hashCode();

        if (ver1Int > ver2Int) {
            return 1;
        }
        if (ver1Int == ver2Int) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Asynchronously lists the Binder-mode push apps that declare the full SDK meta-data, posting
     * an empty list when there is no context or the query fails. postValue lets the result be set
     * from any thread.
     */
    private static LiveData<List<String>> getServiceInfo(final Context context) {
        final MutableLiveData<List<String>> result = new MutableLiveData<>();
        if (context == null) {
            result.postValue(new ArrayList<String>());
        } else {
            try {
                final LiveData<List<ResolveInfo>> allPushApps = PushSDKUtil.getAllPushApps(context);
                allPushApps.observeForever(new Observer<List<ResolveInfo>>() {
                    @Override
                    public void onChanged(List<ResolveInfo> resolveInfos) {
                        // Only the first emission is converted, and the observer detaches
                        // afterwards.
                        allPushApps.removeObserver(this);
                        result.postValue(convertSerivceInfo(context, resolveInfos));
                    }
                });
            } catch (Exception e) {
                result.postValue(new ArrayList<String>());
            }
        }
        return result;
    }

    /**
     * Blocking counterpart of getServiceInfo built on PushSDKUtil.getAllPushAppsInWorkerThread,
     * where any failure gives an empty list.
     */
    private static List<String> getServiceInfoInWorkerThread(final Context context) {

        List<String> resultList = null;
        if (context == null) {
            resultList = new ArrayList<>();
        } else {
            try {
                List<ResolveInfo> services = PushSDKUtil.getAllPushAppsInWorkerThread(context);
                resultList = convertSerivceInfo(context, services);
            } catch (Exception e) {
                resultList = new ArrayList<>();
            }
        }
        return resultList;
    }

    /**
     * Keeps only the Binder list from splitOldAndNew, so public-preference apps are never
     * returned. A null or empty input makes splitOldAndNew return null, and the resulting
     * exception lands in the outer catch, which returns the empty list.
     */
    private static List<String> convertSerivceInfo(Context context, List<ResolveInfo> services) {
        final List<String> resultList = new ArrayList<>();
        try {
            Pair<List<ResolveInfo>, List<ResolveInfo>> pairList = splitOldAndNew(context, services);
            List<ResolveInfo> list = pairList.second;
            if (list == null || list.isEmpty()) {
                return resultList;
            }
            for (int i = 0; i < list.size(); i++) {
                String packageName = list.get(i).activityInfo.packageName;
                try {
                    ApplicationInfo packageInfo = context.getPackageManager().getApplicationInfo(
                            packageName, PackageManager.GET_META_DATA);
                    boolean hasPush = false;
                    if (packageInfo.metaData != null) {
                        // An app counts only when its meta-data has all three keys appid, appkey
                        // and SdkVersion. Any missing key excludes it.
                        if (packageInfo.metaData.containsKey("appid")
                                && packageInfo.metaData.containsKey("appkey")
                                && packageInfo.metaData.containsKey("SdkVersion")) {
                            hasPush = true;
                        }
                    }
                    if (hasPush) {
                        LogUtil.logNative(context,
                                LogUtil.getLogMsg(2, "Utils.getServiceInfo()_sogouApp_has_push!" + packageName));
                        resultList.add(packageName);
                    } else if (packageInfo.metaData != null) {
                        LogUtil.logNative(context,
                                LogUtil.getLogMsg(2, "Utils.getServiceInfo()_thirdApp_has_push!"));
                    }
                } catch (Exception e) {
                    // A failure for one package logs it and moves on to the next.
                    LogUtil.logNative(context, LogUtil.getLogMsg(0, "Utils.getServiceInfo()_is_error!!!"));
                    if (Constants.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
        return resultList;
    }


    /**
     * 判断入参是否是启动器
     */
    public static boolean isLauncherApp(Context context, String packageName) {
        // Unknown input is treated as a launcher, so the result is true for a null context, an
        // empty name, or a name without a dot, such as "launcher".
        boolean isLauncherApp = true;
        if (context == null || TextUtils.isEmpty(packageName)) {
            return true;
        }

        String[] separated = packageName.split("\\.");
        if (separated.length < 2) {
            return true;
        }

        CommonInfo commonInfo = CommonInfo.getInstance();
        // Compares against the launcher name cached in CommonInfo rather than resolving the
        // launcher again.
        String launcherPkgName = commonInfo.getLauncherPackageName();

        if (TextUtils.isEmpty(launcherPkgName)) {

            // With no cached launcher name, no package is considered the launcher.
            isLauncherApp = false;
        } else {

            isLauncherApp = launcherPkgName.equals(packageName);
        }
        return isLauncherApp;
    }


    /**
     * Reports whether curAppPkgName is among the push apps found by a blocking query, and returns
     * false for missing input or a null query result.
     */
    public static boolean isInstallPush(Context context, String curAppPkgName) {

        if (context == null || TextUtils.isEmpty(curAppPkgName)) {
            return false;
        }
        List<ResolveInfo> resolveInfos = PushSDKUtil.getAllPushAppsInWorkerThread(context);
        if (resolveInfos == null) {
            return false;
        }
        for (ResolveInfo resolveInfo : resolveInfos) {
            String resolvePkgName = resolveInfo.activityInfo.packageName;
            if (curAppPkgName.equals(resolvePkgName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * <p>获取最近打开Activity所在的包名</p>
     */
    public static String getRunningAppPackage(Context context) {
        // Returns the package of the top activity in the most recent task, or null when there is
        // no context, no task or no top activity.
        if (context == null) {
            return null;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            @SuppressWarnings("deprecation")
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
            if (runningTasks == null) {
                return null;
            }
            // An empty task list throws IndexOutOfBoundsException here, which the catch turns into
            // null.
            ComponentName topActivity = runningTasks.get(0).topActivity;
            if (topActivity == null) {
                return null;
            }
            return topActivity.getPackageName();
        } catch (Exception e) {
            if (Constants.DEBUG) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 输出SDK的配置信息
     */
    public static String getConfigInfo(Context context) {
        // Builds a text dump of the push settings of every app with a receiver for the METHOD
        // action. Each app adds a header line and one line per setting. The lines are joined by
        // List.toString, so the output is wrapped in brackets with ", " between entries.
        if (context == null) {
            return null;
        }

        try {
            List<String> list = new ArrayList<String>();
            Intent intent = new Intent();
            intent.setAction("com.evrovan.pushservice.action.METHOD");
            List<ResolveInfo> services = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            if(services == null){
                return null;
            }

            for (int i = 0; i < services.size(); i++) {
                String packageName = services.get(i).activityInfo.packageName;
                Context c = null;
                try {
                    c = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e) {
                    if(Constants.DEBUG){
                        e.printStackTrace();
                    }
                }


                // When the package context could not be created, c is still null at this point.
                SharedPreferences sharedPreferences = PreferencesUtil.getPreferences(c, packageName, "push_service_setting");
                list.add("--------" + packageName + "--------\n");
                list.add("IP = " + sharedPreferences.getString("push_server_ip", "") + ":" + sharedPreferences.getString("push_server_port", "") + "\n");
                list.add("is_connected = " + sharedPreferences.getBoolean("is_connected", false) + "\n");
                list.add("active_enable = " + sharedPreferences.getBoolean("active_enable", false) + "\n");
                list.add("map_sdk_state = " + sharedPreferences.getBoolean("map_sdk_state", false) + "\n");
                list.add("noti_ring = " + sharedPreferences.getBoolean("noti_ring", true) + "\n");
                list.add("noti_vibrate = " + sharedPreferences.getBoolean("noti_vibrate", true) + "\n");
                list.add("commlog_upload_flag = " + sharedPreferences.getBoolean("commlog_upload_flag", false) + "\n");
                long time = sharedPreferences.getLong("last_connect_time", 0);
                // A stored time of 0 prints as 0, and any other value is formatted through
                // TimeUtil.getTime.
                list.add("last_connect_time = " + (time == 0 ? time : TimeUtil.getTime(time)) + "\n");
                time = sharedPreferences.getLong("next_connext_time", 0);
                list.add("next_connext_time = " + (time == 0 ? time : TimeUtil.getTime(time)) + "\n");
                list.add("wifi_nums = " + sharedPreferences.getInt("wifi_nums", 0) + "\n");
                list.add("mobile_nums = " + sharedPreferences.getInt("mobile_nums", 0) + "\n");
                list.add("priority = " + sharedPreferences.getLong("priority", 0) + "\n");
                time = sharedPreferences.getLong("next_lbs_report_time", 0);
                list.add("next_lbs_report_time = " + (time == 0 ? time : TimeUtil.getTime(time)) + "\n");

            }
            // Any exception while building the dump returns null instead of partial output.
            return list.toString();
        } catch (Exception e) {
            if(Constants.DEBUG){
                e.printStackTrace();
            }

            return null;
        }

    }

    /**
     * Emits the package name of the push app that reports a live connection, or an empty string
     * when none does or the lookup fails. The candidate list comes from getServiceInfo and the
     * checks run in the private overload below.
     */
    public static LiveData<String> getConnectedPushService(final Context context) {
        final MutableLiveData<String> connected = new MutableLiveData<>();
        if (context == null) {
            connected.postValue("");
        } else {
            try {
                final LiveData<List<String>> serviceInfo = getServiceInfo(context);
                serviceInfo.observeForever(new Observer<List<String>>() {
                    @Override
                    public void onChanged(List<String> list) {
                        // Only the first candidate list is checked, and the observer detaches so
                        // later emissions start no new checks.
                        serviceInfo.removeObserver(this);
                        try {
                            getConnectedPushService(context, connected, list);
                        } catch (Exception e) {
                            connected.postValue("");
                        }
                    }
                });
            } catch (Exception e) {
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
                connected.postValue("");
            }
        }
        return connected;
    }

    /**
     * Checks each candidate's public preferences first and posts the first package whose
     * is_connected is true. A package that refuses access with a SecurityException is queued for a
     * Binder query instead. observed works as in getActivePushConfigRetriever: a pending set plus
     * a winner flag.
     */
    private static void getConnectedPushService(final Context context, final MutableLiveData<String> connected, List<String> list) {
        if (list == null || list.size() == 0) {
            connected.postValue("");
            return;
        }
        boolean isConnected;
        Context c = null;
        final Pair<Set<String>, BoolWrapper> observed = new Pair<Set<String>, BoolWrapper>(new HashSet<String>(), new BoolWrapper());
        Set<Context> contexts = new HashSet<>();
        for (int i = 0; i < list.size(); i++) {
            try {
                // A package that cannot be found is skipped and never queued.
                c = context.createPackageContext(list.get(i), Context.CONTEXT_IGNORE_SECURITY);
                if (c == null) {
                    continue;
                }
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            try {
                SharedPreferences sharedPreferences = PreferencesUtil.tryGetPublicPreferences(c, list.get(i), "push_service_setting");
                isConnected = sharedPreferences
                        .getBoolean("is_connected", false);
                LogUtil.logNative(context,
                        LogUtil.getLogMsg(2, "isPushConnected()---exist---" + list.get(i) + "--isCon--" + isConnected));
                if (isConnected) {
                    // A connected app found through its preferences ends the search at once, and
                    // no Binder query starts.
                    connected.postValue(list.get(i));
                    return;
                }
            } catch (SecurityException e) {
                // SecurityException marks an app whose preferences cannot be read directly, so it
                // goes through Binder.
                String packageName = list.get(i);
                observed.first.add(packageName);
                contexts.add(c);
            }
        }
        // With nothing to query over Binder, every readable app was disconnected or unreachable,
        // so an empty string is posted.
        if (contexts.isEmpty()) {
            connected.postValue("");
        }
        for (final Context packageContext : contexts) {
            final LiveData<IConfigRetriever> retrieverLiveData = IPCManager.getInstance(context)
                    .getConfigRetriever(packageContext);
            final String pkgName = packageContext.getPackageName();
            retrieverLiveData.observeForever(new Observer<IConfigRetriever>() {
                @Override
                public void onChanged(IConfigRetriever retriever) {
                    retrieverLiveData.removeObserver(this);
                    // The package leaves the pending set first, so the last answer can see that
                    // all have replied.
                    observed.first.remove(pkgName);
                    // Once a winner has been posted, later answers are ignored.
                    if (observed.second.val) {
                    } else {
                        boolean isPushConnected = false;
                        try {
                            isPushConnected = retriever == null ? false : retriever.getConfigBoolean1("push_service_setting", "is_connected", false);
                        } catch (RemoteException e) {
                        }
                        // Only the boolean is needed, so the retriever is released with unbinding
                        // before the result is posted.
                        IPCManager.getInstance(context).releaseConfigRetriever(pkgName, retriever, true);
                        if (isPushConnected) {
                            observed.second.val = true;
                            connected.postValue(pkgName);
                        } else {
                            // The empty string is posted only after the last pending package has
                            // answered without success.
                            if (observed.first.isEmpty()) {
                                connected.postValue("");
                            }
                        }
                    }
                }
            });

        }
    }


    /**
     * 判断是否是主线程
     *
     * @return boolean
     */
    public static boolean isInMainThread() {
        // Compares the current thread's id with the main looper's thread id, and gives false if
        // any piece is missing or the check throws.
        boolean result = false;
        try {
            Thread curThread = Thread.currentThread();
            Looper mainLooper = Looper.getMainLooper();
            if (curThread == null || mainLooper == null) {
                return result;
            }
            Thread mainThread = mainLooper.getThread();
            if (mainThread == null) {
                return result;
            }

            result = curThread.getId() == mainThread.getId();
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Lazily creates a Handler bound to the main looper. The second null check inside the lock
     * stops two threads that both saw null from each creating one.
     */
    public static Handler mainThreadHandler() {
        if (sMainThreadHandler == null) {
            synchronized (Utils.class) {
                if (sMainThreadHandler == null) {
                    sMainThreadHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sMainThreadHandler;
    }
}
