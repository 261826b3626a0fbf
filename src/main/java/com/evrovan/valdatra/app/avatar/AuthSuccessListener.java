package com.evrovan.valdatra.app.avatar;

/** Signed in from the own-avatar screen: its Weibo picture is fetched. */
class AuthSuccessListener implements LoginCallback {
	private final AuthActivity activity;

	AuthSuccessListener(AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoginSuccess() {
		activity.fetchWeiboAvatar();
	}

	@Override
	public void onLoginFailed() {
		AuthActivity.onWeiboAvatarFailed(activity);
	}
}
