package com.evrovan.valdatra.app.avatar;

import android.app.Activity;
import android.content.Intent;

import com.evrovan.valdatra.app.common.LoginManager;

/** The chooser hands the Weibo picture back to the screen that asked for one. */
class WeiboAvatarFetchCallback implements LoginManager.AvatarListener {
	private final AvatarGetActivity activity;

	WeiboAvatarFetchCallback(AvatarGetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAvatar(byte[] image) {
		activity.dismissProgress();
		Intent data = new Intent();
		data.putExtra(AvatarGetActivity.RESULT_KEY, image);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}

	@Override
	public void onFailed() {
		AvatarGetActivity.onFetchAvatarFailed(activity);
	}
}
