/*
 * Gives each lowercased data type one shared instance, handed out and cached by getDefaultInfo.
 * Its sync version is kept in SharedPrefs under a key built from the type and the current session
 * token, so versions are tracked per type and per session. DataSyncManager reads these instances
 * when asking for updates and moves them forward after each pull or commit.
 */
package com.evrovan.valdatra.framework.cronus.service;

import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.passport.PassportService2;

import java.util.HashMap;

public class DataSyncSvcInfo {
    private String mDataType;
    /**
     * Created lazily by getDefaultInfo and never emptied, so each type keeps one instance for the
     * life of the process.
     */
    private static HashMap<String, DataSyncSvcInfo> defaultDataSyncInfo = null;
    private PassportService2 mAccount;
    private final String DATA_VERSION_PREFIX = "data_sync_version_prefix_";

    public DataSyncSvcInfo(String dataType) {
        mDataType = dataType.toLowerCase();
        mAccount = ServiceLocator.getInstance().getService(PassportService2.class);
    }

    public static DataSyncSvcInfo getDefaultInfo(String dataType) {
        if (null == defaultDataSyncInfo) {
            try {
                defaultDataSyncInfo = new HashMap<String, DataSyncSvcInfo>();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null type gives null; otherwise the lowercased type is looked up, so "Black" and
        // "black" share one instance.
        if (null == dataType) {
            return null;
        }
        dataType = dataType.toLowerCase();
        DataSyncSvcInfo info = defaultDataSyncInfo.get(dataType);
        if (null == info) {
            info = new DataSyncSvcInfo(dataType);
            defaultDataSyncInfo.put(dataType, info);
        }
        return info;
    }

    private String getAccountUserId() {
        return mAccount.getSessionToken();
    }

    public String getDataType() {
        return mDataType;
    }

    private String getVersionSetKey() {
        // Example: type "black" with token "t1" gives "data_sync_version_prefix_black_t1". The
        // token is read on each call, so a new session starts from version 0.
        return DATA_VERSION_PREFIX + mDataType + "_" + getAccountUserId();
    }

    public long getDataVersion() {
        return SharedPrefs.getInstance().getLong(getVersionSetKey(), 0L);
    }

    public void setDataVersion(long dataVersion) {
        SharedPrefs.getInstance().putLong(getVersionSetKey(), dataVersion);
    }

    public void resetDataVersion() {
        SharedPrefs.getInstance().remove(getVersionSetKey());
    }

    public void increDataVersion() {
        setDataVersion(getDataVersion() + 1);
    }
}
