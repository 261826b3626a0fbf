package com.evrovan.valdatra.app.avatar;

import android.view.animation.Animation;

/** The picture chooser closes once it has faded out. */
class AvatarGetFadeOutListener implements Animation.AnimationListener {
	private final AvatarGetActivity activity;

	AvatarGetFadeOutListener(AvatarGetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.finish();
	}
}
