package com.evrovan.valdatra.app.avatar;

import com.evrovan.valdatra.app.ui.dialog.DialogCallback;

/** The own-avatar screen's "sign in again" question: OK signs in to Weibo again. */
class AuthDialogCallback implements DialogCallback {
	private final AuthActivity activity;

	AuthDialogCallback(AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDialogResult(Object tag) {
		AuthActivity.startLogin(activity);
	}

	@Override
	public void onDialogCancel() {
	}
}
