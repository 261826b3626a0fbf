package com.evrovan.valdatra.app.avatar;

import android.view.animation.Animation;

/** The detail view closes once it has faded out. */
class AvatarDetailFadeOutListener implements Animation.AnimationListener {
	private final AvatarDetailActivity activity;

	AvatarDetailFadeOutListener(AvatarDetailActivity activity) {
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
