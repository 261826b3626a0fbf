package com.evrovan.valdatra.app.avatar;

import com.evrovan.valdatra.app.ui.dialog.DialogCallback;

/** The wall's "sign in again" question: OK signs in to Weibo again. */
class AvatarWallDialogCallback implements DialogCallback {
	private final AvatarWallActivity activity;

	AvatarWallDialogCallback(AvatarWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDialogResult(Object tag) {
		AvatarWallActivity.startLogin(activity);
	}

	@Override
	public void onDialogCancel() {
	}
}
