package com.evrovan.valdatra.app.appupdate;

/**
 * 自动升级回调接口
 */
public interface AppUpdateCallback {
	/**
	 * 下载开始
	 */
	void onAppUpdateStart();

	/**
	 * 下载进度
	 *
	 * @param progress
	 *            下载进度
	 */
	void onAppUpdateProgress(String progress);

	/**
	 * 下载错误
	 */
	void onAppUpdateError();

	/**
	 * 下载完成
	 */
	void onAppUpdateEnd();
}
