/*
 * Animates NumberCircleShadow.mPercent with an accelerating Scroller lasting DURATION
 * milliseconds. Each run writes x/100 into the owner, invalidates and reposts until the scroll
 * ends, then calls the end callback if one was set. The hide animation runs x from 100 to 0 with
 * no callback.
 */
package com.evrovan.valdatra.message.presentation;

import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

class ShadowRunnable implements Runnable {
	final NumberCircleShadow owner;
	static final int DURATION = 500;
	private Scroller mScroller = null;
	private NumberCircleShadow.onShadoeAnimationEnd mOnEnd = null;

	public ShadowRunnable(NumberCircleShadow owner) {
		this.owner = owner;
		mOnEnd = null;
		mScroller = new Scroller(owner.getContext(),
				new AccelerateInterpolator());
	}

	public void run() {
		final Scroller scroller = this.mScroller;
		boolean more = scroller.computeScrollOffset();
		final int percent = scroller.getCurrX();
		if (more) {
			owner.mPercent = percent / 100.0f;
			owner.invalidate();
			owner.post(this);
		}else{
			if(mOnEnd != null){
				mOnEnd.OnEnd();
			}
		}
	}

	public void startShadowHide() {
		// Starting at 100 with a delta of -100 shrinks the wedge from full to empty.
		mScroller.startScroll(100, 0, -100, 0, DURATION);
		owner.post(this);
	}
	
	public void startShadowShow(NumberCircleShadow.onShadoeAnimationEnd onEnd) {
		mOnEnd = onEnd;
		mScroller.startScroll(0, 0, 100, 0, DURATION);
		owner.post(this);
	}

}
