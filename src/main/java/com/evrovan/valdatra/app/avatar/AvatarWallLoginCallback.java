package com.evrovan.valdatra.app.avatar;

import com.evrovan.valdatra.app.ui.dialog.ToastManager;

/** Signed in from the wall's guide: the wall comes, and its refresh button with it. */
class AvatarWallLoginCallback implements LoginCallback {
	private final AvatarWallActivity activity;

	AvatarWallLoginCallback(AvatarWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoginSuccess() {
		activity.titleLayout.setBtnClickable(true);
		activity.showWall();
	}

	@Override
	public void onLoginFailed() {
		ToastManager.getInstance().show("微博登录失败，请稍后重试");
	}
}
