package com.evrovan.valdatra.app.ui.widget.indexlist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose top shows a pinned header (setPinnedHeaderView) with the section of the first
 * visible row, filled by its IndexListAdapter; the next section's header pushes it up and fades it.
 */
public class HeadListView extends ListView {

	private View headerView;
	private boolean headerVisible;
	private int headerWidth;
	private int headerHeight;
	private IndexListAdapter indexAdapter;

	public HeadListView(Context context) {
		super(context);
	}

	public HeadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		if (headerView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof IndexListAdapter) {
			indexAdapter = (IndexListAdapter) adapter;
			setOnScrollListener(indexAdapter);
		} else {
			indexAdapter = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (headerView != null) {
			headerView.layout(0, 0, headerWidth, headerHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** Shows, hides or pushes up the pinned header for the first visible position. */
	public void configureHeaderView(int position) {
		if (headerView == null || indexAdapter == null) {
			return;
		}
		switch (indexAdapter.getPinnedHeaderState(position)) {
		case IndexListAdapter.PINNED_HEADER_GONE:
			headerVisible = false;
			break;
		case IndexListAdapter.PINNED_HEADER_VISIBLE:
			indexAdapter.configurePinnedHeader(headerView, position, 255);
			if (headerView.getTop() != 0) {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			headerVisible = true;
			break;
		case IndexListAdapter.PINNED_HEADER_PUSHED_UP:
			View first = getChildAt(0);
			int bottom = first == null ? headerHeight : first.getBottom();
			int y;
			int alpha;
			if (bottom < headerHeight) {
				y = bottom - headerHeight;
				alpha = 255 * (headerHeight + y) / Math.max(headerHeight, 1);
			} else {
				y = 0;
				alpha = 255;
			}
			indexAdapter.configurePinnedHeader(headerView, position, alpha);
			if (headerView.getTop() != y) {
				headerView.layout(0, y, headerWidth, headerHeight + y);
			}
			headerVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
}
