package com.evrovan.valdatra.app.avatar;

import android.graphics.BitmapFactory;

import com.evrovan.valdatra.app.common.LoginManager;

/** The own-avatar screen takes the Weibo picture as the user's photo and goes on to bind the number. */
class WeiboAvatarCallback implements LoginManager.AvatarListener {
	private final AuthActivity activity;

	WeiboAvatarCallback(AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAvatar(byte[] image) {
		activity.dismissProgressDialog();
		activity.authService.setAvatar(1, image);
		activity.avatarImage.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
		AuthActivity.showInProgress(activity);
		activity.authWithLine1Number();
	}

	@Override
	public void onFailed() {
		AuthActivity.onWeiboAvatarFailed(activity);
	}
}
