package com.evrovan.valdatra.app.avatar;

/** Signed in from the chooser: the tap on "use the Weibo picture" goes on. */
class AvatarGetLoginCallback implements LoginCallback {
	private final AvatarGetActivity activity;

	AvatarGetLoginCallback(AvatarGetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoginSuccess() {
		activity.findViewById(com.sg.valdatra.R.id.use_weibo).performClick();
	}

	@Override
	public void onLoginFailed() {
		AvatarGetActivity.onFetchAvatarFailed(activity);
	}
}
