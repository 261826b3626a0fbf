/*
 * Runs cloud sync for pluggable data types, each served by a registered IDataSyncService that
 * supplies unsynced local items and receives remote changes. A run first pulls server changes for
 * every chosen type through CronusSyncHelper, hands them to each type's service and advances that
 * type's stored version. It then commits each type's pending items and advances the version again.
 * Runs go through a ConfigLoader, started periodically with no parameter, by a forced request
 * carrying a DataSyncTaskInfo, or by a switch to a mobile network at most once an hour. Per-type
 * versions live in DataSyncSvcInfo, and a fully successful commit stores a backup time per session
 * token.
 */
package com.evrovan.valdatra.framework.cronus.service;

import android.content.Intent;
import android.text.TextUtils;

import com.google.protobuf.ByteString;

import com.evrovan.valdatra.app.result.OperationResult;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.core.http.NetworkChangeListener;
import com.evrovan.valdatra.core.http.NetworkState;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.cronus.cronus.CronusSyncHelper;
import com.evrovan.valdatra.framework.cronus.cronus.iCronusSyncHelper;
import com.evrovan.valdatra.framework.cronus.define.DataSyncItem;
import com.evrovan.valdatra.framework.cronus.define.SyncDataTypes;
import com.evrovan.valdatra.framework.cronus.protolbuf.Cronus;
import com.evrovan.valdatra.framework.passport.PassportService2;
import com.evrovan.valdatra.framework.refresh.ConfigLoader;
import com.evrovan.valdatra.framework.location.LocationProvider;
import com.evrovan.valdatra.framework.refresh.LoaderTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DataSyncManager implements NetworkChangeListener, IDataSyncManager {
    /**
     * Keys are lowercased on registration and on lookup, so "Black" and "black" reach the same
     * service; each run takes a snapshot of the keys with Collections.list.
     */
    private ConcurrentHashMap<String, IDataSyncService> dataSyncSvcMap = new ConcurrentHashMap<String, IDataSyncService>();

    /**
     * Stored with "_" and the session token appended, so each session keeps its own backup time.
     */
    private static final String BACKUP_TIME = "last_backup_time";
    /**
     * Start time of the last run triggered by a network change, checked against one hour in
     * onNetworkChanged.
     */
    private static final String LAST_REFRESH_SYN_DATA_TIME = "last_refresh_syn_data_time";

    private PassportService2 mAccountSrv;
    /**
     * Passed to ConfigLoader together with the period and the retry interval.
     */
    private final int TASK_RETRY_COUNT = 5;
    private ConfigLoader mTaskScheduler;
    private LocationProvider mTaskInfo;
    private CronusSyncHelper mSyncHelper;

    /**
     * Options for one forced run: which types to sync, whether to clear local data first, and an
     * optional broadcast action with the extra key that carries the success flag.
     */
    private static class DataSyncTaskInfo {
        public boolean bNeedClearOldData = false;
        public List<String> keysNeedSync;
        public String mBroadcast;
        public String mBroadcastKey;

        public DataSyncTaskInfo(String broadcast, String broadcastKey, List<String> keysNeedSync) {
            this.mBroadcast = broadcast;
            this.mBroadcastKey = broadcastKey;
            this.keysNeedSync = keysNeedSync;
        }

        public DataSyncTaskInfo(boolean _bNeedClearOldData, List<String> keysNeedSync) {
            this.bNeedClearOldData = _bNeedClearOldData;
            this.keysNeedSync = keysNeedSync;
        }

        /**
         * Syncs only the given types, without clearing local data.
         */
        public DataSyncTaskInfo(List<String> keysNeedSync) {
            this(false, keysNeedSync);
        }

    }

    /**
     * Work handed to the ConfigLoader: call() syncs every registered type, and call(param) applies
     * the options of a DataSyncTaskInfo.
     */
    private class DataSyncPeriodicalTask implements LoaderTask {
        /**
         * Asks the server for the changes past each type's version and hands them to its service;
         * the type's version then moves to the server's.
         */
        private boolean doCheckUpdate(List<String> keys) {
            // Sends one request for all the given types, passing each type's shared
            // DataSyncSvcInfo.
            OperationResult result = syncHelper().checkUpdate(mAccountSrv.getUserId(),
                    mAccountSrv.getSessionToken(), getSyncUpdateList(keys));
            // The server having no data counts as success, so the commit step still runs.
            if (result.code == iCronusSyncHelper.STATUS_ERR_NODATA) {
                return true;
            }
            if (result.code != iCronusSyncHelper.STATUS_SUC) {
                return false;
            }
            // A successful result holds a list of DataWrapper objects. The first one with an
            // unregistered type or a status other than "ok" returns false, and any wrappers before
            // it have already been applied and their versions advanced.
            for (Object container : (List<?>) result.data) {
                Cronus.DataWrapper wrapper = (Cronus.DataWrapper) container;
                IDataSyncService svc = getDataSyncService(wrapper.getDataType());
                if (svc == null || !TextUtils.equals(wrapper.getStatus(), "ok")) {
                    return false;
                }
                // A wrapper with an empty chain still advances the version below.
                if (wrapper.getDataChainCount() > 0) {
                    svc.onDataSyncUpdate(toItems(wrapper));
                }
                // The version moves only after the service has taken the items, so if
                // onDataSyncUpdate throws, the old version stays and the same changes are asked
                // for again.
                DataSyncSvcInfo.getDefaultInfo(wrapper.getDataType()).setDataVersion(wrapper.getVersionUpper());
            }
            return true;
        }

        /**
         * Brings each type up to date, then commits what its service has not synced yet with the
         * signed-in account and tells the service; the backup time is kept when all went through.
         */
        private boolean doCommitData(List<String> keys) {
            // If the user is not signed in, or the update pull fails, nothing is committed and the
            // run reports failure.
            if (!mAccountSrv.isLoggedIn() || !doCheckUpdate(keys)) {
                return false;
            }
            for (String key : keys) {
                IDataSyncService svc = getDataSyncService(key);
                List<DataSyncItem> items = svc.getUnSyncData();
                // Types with nothing pending (null or empty) are skipped and do not block saving
                // the backup time.
                if (items == null || items.isEmpty()) {
                    continue;
                }
                DataSyncSvcInfo info = DataSyncSvcInfo.getDefaultInfo(key);
                // Each type is committed in its own request; the first failure returns false, so
                // later types wait for another run and no backup time is saved.
                OperationResult result = syncHelper().commitChange(mAccountSrv.getUserId(),
                        mAccountSrv.getSessionToken(), info, toData(items));
                if (result.code != iCronusSyncHelper.STATUS_SUC) {
                    return false;
                }
                // On success the data is a single DataWrapper; its upper version is stored before
                // the service is told its items went through.
                info.setDataVersion(((Cronus.DataWrapper) result.data).getVersionUpper());
                svc.onDataSyncCommitComplete(items);
            }
            // Reached only when every type either had nothing pending or committed successfully.
            saveBackupTime();
            return true;
        }

        /**
         * Removing the stored version makes getDataVersion read 0 again, so the following pull
         * starts from scratch.
         */
        private boolean doClearData(List<String> keys) {
            for (String key : keys) {
                getDataSyncService(key).onClearLocalData();
                DataSyncSvcInfo.getDefaultInfo(key).resetDataVersion();
            }

            return true;
        }

        @Override
        public Boolean call() throws Exception {
            // Periodic run with no parameter: every registered type, no clearing and no broadcast.
            return doCommitData(Collections.list(dataSyncSvcMap.keys()));
        }

        @Override
        public boolean call(Object param) throws Exception {
            boolean result = false;
            DataSyncTaskInfo info = (DataSyncTaskInfo) param;
            try {
                List<String> keys = null;
                // A null info or a null key list means every registered type.
                if (info != null && info.keysNeedSync != null) {
                    keys = info.keysNeedSync;
                } else {
                    keys = Collections.list(dataSyncSvcMap.keys());
                }
                boolean success;
                if (info != null && info.bNeedClearOldData) {
                    // Local data is cleared before doCommitData, whose update pull refills it.
                    success = doClearData(keys) && doCommitData(keys);
                } else {
                    success = doCommitData(keys);
                }

                sendBroadcast(info, success);
                result = success;
            } catch (Exception e) {
                e.printStackTrace();
                sendBroadcast(info, false);
            }

            return result;
        }

        private void sendBroadcast(DataSyncTaskInfo info, boolean success) {
            // Only runs started with a broadcast action send one, and its extra under
            // mBroadcastKey holds the run's success flag.
            if (!TextUtils.isEmpty(info.mBroadcast)) {
                Intent intent = new Intent(info.mBroadcast);
                intent.putExtra(info.mBroadcastKey, success);
                ServiceLocator.getInstance().getContext().sendBroadcast(intent);
            }
        }
    }

    public DataSyncManager(LocationProvider taskInfo, PassportService2 acntManager) {
        this.mTaskInfo = taskInfo;
        // The scheduler gets the provider's period and retry interval together with
        // TASK_RETRY_COUNT.
        this.mTaskScheduler = new ConfigLoader(new DataSyncPeriodicalTask(), mTaskInfo.getPeriod(),
                mTaskInfo.getRetryInterval(), TASK_RETRY_COUNT);
        this.mAccountSrv = acntManager;
    }

    @Override
    public void startForceDataSyncWork(boolean bNeedClearOldData) {
        // The key list is a snapshot taken now, so types registered after this call are not part
        // of the run.
        mTaskScheduler.startTask(new DataSyncTaskInfo(bNeedClearOldData, Collections.list(dataSyncSvcMap
                .keys())));

    }

    @Override
    public void startForceDataSyncWork(String broadcast, String broadcastKey) {
        DataSyncTaskInfo info = new DataSyncTaskInfo(broadcast, broadcastKey,
                Collections.list(dataSyncSvcMap.keys()));
        mTaskScheduler.startTask(info);
    }

    @Override
    public void startForceDataSyncWork(String[] keys) {
        // Keys are used as passed; each lookup lowercases them.
        mTaskScheduler.startTask(new DataSyncTaskInfo(Arrays.asList(keys)));
    }

    @Override
    public void onNetworkChanged(NetworkState state) {
        // 自动备份开启时，移动网络下至多每小时触发一次同步
        if (state.isMobile()
                && getSettingSvc().getBoolean(SyncDataTypes.KEY_AUTO_BACKUP_SETTING_STATE, true)) {
            // Example: after a run at 10:00, a mobile change at 10:59 gives a span under 3600000
            // ms and is ignored, while one at 11:00 starts a run. A missing stored time reads as
            // 0, so the first change triggers a run.
            long _currentTime = System.currentTimeMillis();
            long spanValue = _currentTime - getSettingSvc().getLong(LAST_REFRESH_SYN_DATA_TIME, 0L);
            if (spanValue >= 1000 * 60 * 60) {
                mTaskScheduler.startTask(state);
                PingbackService.getInst().increamentPingBackCount(
                        "passport_backstage_silent");
                // The stored time marks the start, not the outcome, so a failed run still holds
                // off the next one for an hour.
                getSettingSvc().putLong(LAST_REFRESH_SYN_DATA_TIME, _currentTime);

            }
        }
    }

    @Override
    public void registerDataSyncService(String dataType, IDataSyncService svc) {
        dataSyncSvcMap.put(dataType.toLowerCase(), svc);
    }

    /**
     * Returns null for an unregistered type; a null dataType throws inside the try, is printed,
     * and also gives null.
     */
    private IDataSyncService getDataSyncService(String dataType) {
        IDataSyncService svc = null;
        try {
            svc = dataSyncSvcMap.get(dataType.toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return svc;
    }

    /**
     * Each entry is the shared per-type instance, so version changes made through it are seen by
     * later getDefaultInfo calls.
     */
    private List<DataSyncSvcInfo> getSyncUpdateList(List<String> keysNeedSync) {
        List<DataSyncSvcInfo> updateData = new ArrayList<DataSyncSvcInfo>();
        for (String key : keysNeedSync) {
            DataSyncSvcInfo info = DataSyncSvcInfo.getDefaultInfo(key);
            updateData.add(info);
        }

        return updateData;
    }

    /** Made when first used: it reads the server's address and the HTTP service then. */
    private synchronized CronusSyncHelper syncHelper() {
        // Synchronized so that concurrent first calls share a single helper.
        if (mSyncHelper == null) {
            mSyncHelper = new CronusSyncHelper();
        }
        return mSyncHelper;
    }

    /**
     * Converts server records into items; a record without real data gives null content rather
     * than an empty array.
     */
    private static List<DataSyncItem> toItems(Cronus.DataWrapper wrapper) {
        List<DataSyncItem> items = new ArrayList<DataSyncItem>();
        for (int i = 0; i < wrapper.getDataChainCount(); i++) {
            Cronus.Data data = wrapper.getDataChain(i);
            items.add(new DataSyncItem(data.getServerId(), data.hasRealData() ? data.getRealData().toByteArray() : null,
                    data.getOperation(), data.getLastModify()));
        }
        return items;
    }

    /**
     * The reverse of toItems: null content leaves real data unset, and other content is copied
     * into a ByteString.
     */
    private static List<Cronus.Data> toData(List<DataSyncItem> items) {
        List<Cronus.Data> chain = new ArrayList<Cronus.Data>();
        for (DataSyncItem item : items) {
            Cronus.Data.Builder data = Cronus.Data.newBuilder().setServerId(item.getDataId())
                    .setOperation(item.getOperation()).setLastModify(item.getLastModify());
            if (item.getDataContent() != null) {
                data.setRealData(ByteString.copyFrom(item.getDataContent()));
            }
            chain.add(data.build());
        }
        return chain;
    }

    private KeyValueStore getSettingSvc() {
        return ServiceLocator.getInstance().getService(KeyValueStore.class);
    }

    private void saveBackupTime() {
        // With a new session token, getLastBackUpTime reads 0 until the next fully successful
        // commit.
        String key = mAccountSrv.getSessionToken();
        getSettingSvc().putLong(BACKUP_TIME + "_" + key, System.currentTimeMillis());
    }

    @Override
    public long getLastBackUpTime() {
        String key = mAccountSrv.getSessionToken();
        return getSettingSvc().getLong(BACKUP_TIME + "_" + key, 0L);
    }

}
