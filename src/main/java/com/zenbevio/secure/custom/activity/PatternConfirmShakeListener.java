package com.zenbevio.secure.custom.activity;

import android.view.animation.Animation;

/** After the shake for a repeat that differs the pad is cleared to repeat it again. */
class PatternConfirmShakeListener implements Animation.AnimationListener {
	private final LLPayPatternLock activity;

	PatternConfirmShakeListener(LLPayPatternLock activity) {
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
