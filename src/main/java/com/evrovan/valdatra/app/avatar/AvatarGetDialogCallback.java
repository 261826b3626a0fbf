package com.evrovan.valdatra.app.avatar;

import com.evrovan.valdatra.app.ui.dialog.DialogCallback;

/** The chooser's "sign in again" question: OK signs in to Weibo again. */
class AvatarGetDialogCallback implements DialogCallback {
	private final AvatarGetActivity activity;

	AvatarGetDialogCallback(AvatarGetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDialogResult(Object tag) {
		AvatarGetActivity.startLogin(activity);
	}

	@Override
	public void onDialogCancel() {
	}
}
