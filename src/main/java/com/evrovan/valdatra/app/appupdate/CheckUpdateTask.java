/*
 * Base background task that gets a download task from AppUpdateManager and passes itself as that
 * task's callback. Each event is forwarded to the optional listener only while this task is not
 * cancelled.
 */
package com.evrovan.valdatra.app.appupdate;

import com.evrovan.valdatra.core.task.BackgroundTask;

/**
 * 检查更新的任务
 */
abstract class CheckUpdateTask extends BackgroundTask<Boolean> implements
		AppUpdateCallback {
	private AppUpdateManager.AppDownloadTask appCheckUpdate = null;
	private AppUpdateCallback appUpdateCallback = null;

	public CheckUpdateTask(AppUpdateType type,
                           AppUpdateCallback nstUpdateCallBack,
                           OnAppUpdateFinished nstUpdateFinished, int timeout) {
		// This is passed before appUpdateCallback is assigned, so any event delivered during this
		// call finds no listener and is dropped.
		appCheckUpdate = AppUpdateManager.getInst().getAppDownloadTask(type, this,
				nstUpdateFinished, timeout);
		appUpdateCallback = nstUpdateCallBack;
	}

	public final AppUpdateManager.AppDownloadTask getAppCheckUpdate() {
		return appCheckUpdate;
	}

	/**
	 * The task counts as running only while it is neither cancelled nor done.
	 */
	public boolean isRunning() {
		return !isCancelled() && !isDone();
	}

	// Callbacks.
	@Override
	public void onAppUpdateStart() {
		if (!isCancelled() && appUpdateCallback != null) {
			appUpdateCallback.onAppUpdateStart();
		}
	}

	@Override
	public void onAppUpdateProgress(String progress) {
		if (!isCancelled() && appUpdateCallback != null) {
			appUpdateCallback.onAppUpdateProgress(progress);
		}
	}

	@Override
	public void onAppUpdateError() {
		if (!isCancelled() && appUpdateCallback != null) {
			appUpdateCallback.onAppUpdateError();
		}
	}

	@Override
	public void onAppUpdateEnd() {
		if (!isCancelled() && appUpdateCallback != null) {
			appUpdateCallback.onAppUpdateEnd();
		}
	}

}
