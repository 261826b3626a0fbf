/*
 * Callback through which a finished check returns the update info and its type.
 */
package com.evrovan.valdatra.app.appupdate;

/**
 * 检查更新完成后回调通知更新管理器的接口
 */
interface OnAppUpdateFinished {
	void onDownloadTaskFinished(AppUpdateInfo appUpdateInfoTmp,AppUpdateType appVersionType);
}
