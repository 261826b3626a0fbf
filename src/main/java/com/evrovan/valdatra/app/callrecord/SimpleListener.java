package com.evrovan.valdatra.app.callrecord;

/**
 * 数据加载监听器。
 */
interface SimpleListener {

    /**
     * Called once loading has finished.
     */
    public void onDone();
}
