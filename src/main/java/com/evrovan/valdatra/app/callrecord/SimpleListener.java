package com.evrovan.valdatra.app.callrecord;

/**
 * 数据删除监听器。
 */
interface SimpleListener {

    /**
     * Called once the records have been deleted.
     */
    public void onRecordsDeleted();
}
