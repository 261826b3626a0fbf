/*
 * Drives the ProgressCircle sweep. startProgress starts an accelerating Scroller that moves x from
 * 0 to 100 over TOTAL_ANIMATION_TIME. Each run reads the current x, hands it to setProgress as a
 * fraction, and reposts itself while the scroll is still running.
 */
package com.evrovan.valdatra.message.presentation;

import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

class CircleProgressRunnable implements Runnable {
	final ProgressCircle owner;
	private Scroller mScroller = null;

	public CircleProgressRunnable(ProgressCircle owner) {
		this.owner = owner;
		mScroller = new Scroller(owner.getContext(),
				new AccelerateInterpolator());
	}

	public void run() {
		final Scroller scroller = this.mScroller;
		boolean more = scroller.computeScrollOffset();
		final int percent = scroller.getCurrX();
		if (more) {
			// Example: an x of 45 becomes a progress of 0.45.
			owner.setProgress(percent / 100.0f);
			owner.post(this);
		}
	}

	public void startProgress() {
		mScroller.startScroll(0, 0, 100, 100, ProgressCircle.TOTAL_ANIMATION_TIME);
		owner.post(this);
	}

}
