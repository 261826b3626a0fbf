package com.zenbevio.secure.custom.activity;

import android.view.animation.Animation;

/** After the shake for the last refused gesture the pad is cleared. */
class RetryShakeListener implements Animation.AnimationListener {
	private final LLPayCheckPatternLock activity;

	RetryShakeListener(LLPayCheckPatternLock activity) {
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
		activity.patternView.clearPattern();
	}
}
