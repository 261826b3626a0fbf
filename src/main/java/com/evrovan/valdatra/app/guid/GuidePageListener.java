package com.evrovan.valdatra.app.guid;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Follows the pages: the guide button shows on the last page only. */
final class GuidePageListener implements ViewPager.OnPageChangeListener {
	private final GuidFirstActivity activity;

	GuidePageListener(GuidFirstActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		activity.pageOffset = positionOffset;
		activity.pageScrolled = true;
	}

	@Override
	public void onPageSelected(int position) {
		boolean last = position == activity.pageViews.size() - 1;
		activity.guideButton.setVisibility(last ? View.VISIBLE : View.GONE);
		activity.dotIndicator.setVisibility(last ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			activity.pageScrolled = false;
		}
	}
}
