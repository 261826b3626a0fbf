package com.evrovan.callback;

/**
 * 下拉刷新列表
 *
 */
public interface PulldownView {
    /**
     * 下拉刷新完成
     * @param responseNormal 服务器返回是否正常
     */
    public void onPulldownDataReceived(boolean responseNormal);

    /**
     * 下拉刷新失败
     */
    public void onPulldownDataFail();

    /**
     * 取消下拉刷新
     */
    public void onPulldownDataCancel();
}
