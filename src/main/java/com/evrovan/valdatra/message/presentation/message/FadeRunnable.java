/*
 * Builds and starts an alpha animation on actionView each time it runs, so the fade can be
 * scheduled as a Runnable. When the animation ends, FadeAnimationListener reads the same type to
 * set VISIBLE or INVISIBLE.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;

/**
 * Fades actionView in (type ALPHATYPE_SHOW) or out (any other type), with the duration given in frames.
 */
class FadeRunnable implements Runnable {
	
	final ComposeMessageActivity activity;

	final int type;
	final int durationFrame;
	final View actionView;

	FadeRunnable(ComposeMessageActivity activity, int type, int durationFrame, View actionView){

		this.activity = activity;
		this.type = type;
		this.durationFrame = durationFrame;
		this.actionView = actionView;

	}

	@Override
	public void run() {
		AlphaAnimation a;
		if(type == ComposeMessageActivity.ALPHATYPE_SHOW) {
			a = new AlphaAnimation(0.01f, 1.0f);
		} else {
			a = new AlphaAnimation(1.0f, 0.0f);
		}

		a.setInterpolator(new AccelerateDecelerateInterpolator()); 
		// Frames convert at 24 per second with integer math: 12 frames give 12000/24 = 500 ms, and
		// 5 frames give 5000/24 = 208 ms.
		a.setDuration(durationFrame * 1000 / 24);
		a.setAnimationListener(new FadeAnimationListener(FadeRunnable.this));
		actionView.startAnimation(a);
		
	}

}
