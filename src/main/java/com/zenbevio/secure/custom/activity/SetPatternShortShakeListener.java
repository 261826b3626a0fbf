package com.zenbevio.secure.custom.activity;

import android.view.animation.Animation;

/** After the shake for a too-short new gesture the pad is cleared to draw it again. */
class SetPatternShortShakeListener implements Animation.AnimationListener {
	private final LLPayPatternLock activity;

	SetPatternShortShakeListener(LLPayPatternLock activity) {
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
