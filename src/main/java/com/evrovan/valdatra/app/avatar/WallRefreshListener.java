package com.evrovan.valdatra.app.avatar;

import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.service.avatar.AvatarRefreshListener;

/** Shows a refresh of the wall: its progress in the title, then the sorted wall or why not. */
class WallRefreshListener implements AvatarRefreshListener {
	private final AvatarWallActivity activity;

	WallRefreshListener(AvatarWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgress(final int percent) {
		TaskExecutor.getInstance().post(new Runnable() {
			@Override
			public void run() {
				activity.titleLayout.setProgress(percent);
				activity.adapter.reload();
				activity.adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onFinished(final int found) {
		TaskExecutor.getInstance().post(new Runnable() {
			@Override
			public void run() {
				AvatarWallActivity.stopRefresh(activity);
				AvatarWallActivity.markRefreshed(activity);
				if (AvatarWallActivity.hasWeiboAvatars(activity)) {
					AvatarWallActivity.showSortProgress(activity);
				} else {
					ToastManager.getInstance().show(AvatarWallActivity.pickRandom(activity.guidTexts));
				}
			}
		});
	}

	@Override
	public void onFailed() {
		TaskExecutor.getInstance().post(new Runnable() {
			@Override
			public void run() {
				AvatarWallActivity.stopRefresh(activity);
				ToastManager.getInstance().show("刷新失败，请检查网络");
			}
		});
	}
}
