package com.zenbevio.secure.custom.activity;

import android.view.animation.Animation;

/** After the accepted gesture's animation the pad and its backgrounds go. */
class PatternAnimationListener implements Animation.AnimationListener {
	private final LLPayCheckPatternLock activity;

	PatternAnimationListener(LLPayCheckPatternLock activity) {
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
		activity.patternView.setVisibility(android.view.View.INVISIBLE);
		activity.topBackground.setVisibility(android.view.View.INVISIBLE);
		activity.bottomBackground.setVisibility(android.view.View.INVISIBLE);
	}
}
