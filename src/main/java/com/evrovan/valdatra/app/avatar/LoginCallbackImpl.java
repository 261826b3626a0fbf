package com.evrovan.valdatra.app.avatar;

import com.evrovan.valdatra.app.ui.dialog.ToastManager;

/** Signed in from the import screen: on to the avatar wall. */
class LoginCallbackImpl implements LoginCallback {
	private final WeiboImportAvatarActivity activity;

	LoginCallbackImpl(WeiboImportAvatarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoginSuccess() {
		WeiboImportAvatarActivity.access$800(activity);
	}

	@Override
	public void onLoginFailed() {
		ToastManager.getInstance().show("微博登录失败，请稍后重试");
	}
}
