package com.evrovan.valdatra.app.guid;

import android.view.MotionEvent;
import android.view.View;

/** A swipe past the last page closes the guide. */
final class GuideTouchListener implements View.OnTouchListener {
	private final GuidFirstActivity activity;
	private float downX;

	GuideTouchListener(GuidFirstActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			boolean onLastPage = ((android.support.v4.view.ViewPager) v).getCurrentItem() == activity.pageViews.size() - 1;
			if (onLastPage && downX - event.getX() > v.getWidth() / 4f) {
				activity.finish();
			}
			break;
		default:
			break;
		}
		return false;
	}
}
