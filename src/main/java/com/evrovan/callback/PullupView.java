/*
 * Callbacks for a list when loading more items by pulling up finishes, fails or is cancelled.
 */
package com.evrovan.callback;

public interface PullupView {
    /**
     * 上拉获得更多数据完成
     * @param responseNormal 服务器返回是否正常
     */
    public  void onPullupDataReceived(boolean responseNormal);

    /**
     * 上拉获取更多数据失败
     */
    public  void onPullupDataFail();

    /**
     * 上拉获取更多数据取消
     */
    public  void onPullupDataCancel();
}
