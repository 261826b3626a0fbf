package com.zenbevio.secure.custom.activity;

import android.view.animation.Animation;

/** After the shake for a refused gesture the pad is cleared for another try. */
class PatternShakeListener implements Animation.AnimationListener {
	private final LLPayCheckPatternLock activity;

	PatternShakeListener(LLPayCheckPatternLock activity) {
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
