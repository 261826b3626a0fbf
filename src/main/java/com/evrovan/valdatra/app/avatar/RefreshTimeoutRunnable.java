package com.evrovan.valdatra.app.avatar;

import com.evrovan.valdatra.app.ui.dialog.ToastManager;

/** A refresh that runs too long is stopped, and the wall shows the avatars it already has. */
class RefreshTimeoutRunnable implements Runnable {
	private final AvatarWallActivity activity;

	RefreshTimeoutRunnable(AvatarWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.avatarManager.stopLoading();
		AvatarWallActivity.stopRefresh(activity);
		ToastManager.getInstance().show(AvatarWallActivity.pickRandom(activity.guidTexts));
		activity.loadWeiboAvatars();
	}
}
