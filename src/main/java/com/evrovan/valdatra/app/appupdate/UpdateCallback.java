package com.evrovan.valdatra.app.appupdate;

import com.evrovan.valdatra.app.util.TaskExecutor;

/** Shows the forced update's download on ForceUpdateActivity (the download reports off the main thread). */
class UpdateCallback implements AppUpdateCallback {

	private final ForceUpdateActivity activity;

	UpdateCallback(ForceUpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAppUpdateStart() {
		TaskExecutor.getInstance().post(new Runnable() {
			@Override
			public void run() {
				activity.showDownloading();
			}
		});
	}

	@Override
	public void onAppUpdateProgress(final String progress) {
		TaskExecutor.getInstance().post(new Runnable() {
			@Override
			public void run() {
				activity.showProgress(progress);
			}
		});
	}

	@Override
	public void onAppUpdateError() {
		TaskExecutor.getInstance().post(new Runnable() {
			@Override
			public void run() {
				activity.showDownloadFailed();
			}
		});
	}

	@Override
	public void onAppUpdateEnd() {
		TaskExecutor.getInstance().post(new Runnable() {
			@Override
			public void run() {
				activity.showDownloadFinished();
			}
		});
	}
}
