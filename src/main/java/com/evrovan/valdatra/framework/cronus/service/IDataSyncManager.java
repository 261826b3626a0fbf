package com.evrovan.valdatra.framework.cronus.service;

public interface IDataSyncManager {

    /*
     * bNeedClearOldData:true,则会通知所有的同步模块清空本地数据;
     * 否则更新
     * 不发送广播
     */
    void startForceDataSyncWork(boolean bNeedClearOldData);

    /**
     * @param broadcast:相应同步操作结束后的广播
     * @param key 广播中的key，key对应的value将为是否成功
     */
    void startForceDataSyncWork(String broadcast, String key);

    /**
     * @param keys:传入需同步的key，内部会根据key找到对应的模块，请求同步相应的模块。
     */
    void startForceDataSyncWork(String[] keys);

    /**
     * The key is lower-cased on registration. A later call with the same key replaces the earlier
     * service.
     */
    void registerDataSyncService(String key, IDataSyncService svc);

    /**
     * @return 返回最后一次 备份时间。
     */
    long getLastBackUpTime();

}
