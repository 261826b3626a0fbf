package com.evrovan.valdatra.app.avatar;

import android.view.animation.Animation;

/** The own-avatar screen closes once its background has faded out. */
class BackAnimationListener implements Animation.AnimationListener {
	private final AuthActivity activity;

	BackAnimationListener(AuthActivity activity) {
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
		AuthActivity.unregisterSmsObserver(activity);
		activity.finish();
	}
}
