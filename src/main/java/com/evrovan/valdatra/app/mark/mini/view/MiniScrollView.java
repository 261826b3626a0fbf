/*
 * Shows top and bottom "more" hints based on scroll position and passes each new vertical offset
 * to one listener. setHintViews must run before the first scroll once content exists, since
 * updateHints uses both hint views.
 */
package com.evrovan.valdatra.app.mark.mini.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class MiniScrollView extends ScrollView {
	private View topHint;
	private View content;
	private View bottomHint;
	
	private ScrollChangeListener scrollListener = null;
	
	public MiniScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MiniScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// content is the first child; with no child, updateHints does nothing.
		if (this.getChildCount() > 0) {
			content = this.getChildAt(0);
		}
	}
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateHints();
		if (scrollListener != null) {
			scrollListener.onScrollOffset(t);
		}
	}
	
	public final void updateHints() {
		if (content != null) {
			// With content 1000px tall and a 400px view, the top hint shows past scrollY 20 and
			// the bottom hint while scrollY is under 580.
			topHint.setVisibility(getScrollY() > 20 ? View.VISIBLE
					: View.INVISIBLE);
			bottomHint.setVisibility(getScrollY() < content.getMeasuredHeight()
					- getHeight() - 20 ? View.VISIBLE : View.INVISIBLE);
		}
			
	}
	
	public final void setHintViews(View topHint, View bottomHint) {
		this.topHint = topHint;
		this.bottomHint = bottomHint;
	}
	
	public final void setScrollListener(final ScrollChangeListener listener) {
		scrollListener = listener;
	}
}
