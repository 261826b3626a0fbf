package com.zenbevio.secure.custom.activity;

import android.view.animation.Animation;

/** After the shake for a too-short gesture the pad is cleared for another try. */
class ShortPatternShakeListener implements Animation.AnimationListener {
	private final LLPayCheckPatternLock activity;

	ShortPatternShakeListener(LLPayCheckPatternLock activity) {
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
