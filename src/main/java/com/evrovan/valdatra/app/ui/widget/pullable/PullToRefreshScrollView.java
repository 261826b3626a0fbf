package com.evrovan.valdatra.app.ui.widget.pullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.evrovan.valdatra.app.ui.widget.FrozenableScrollView;

/**
 * PullToRefreshBase around a FrozenableScrollView (getScrollView), so a screen can also stop its
 * scrolling.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new FrozenableScrollView(context, null);
	}

	public FrozenableScrollView getScrollView() {
		return (FrozenableScrollView) getRefreshableView();
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView view = getRefreshableView();
		View content = view.getChildAt(0);
		return content == null || view.getScrollY() + view.getHeight() >= content.getHeight();
	}
}
