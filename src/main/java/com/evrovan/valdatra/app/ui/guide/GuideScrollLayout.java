package com.evrovan.valdatra.app.ui.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages side by side, one screen wide each. A drag moves them; let go, the layout settles on the page
 * that shows most (or the next one, after a drag of a quarter page) and tells its listener.
 */
public class GuideScrollLayout extends ViewGroup {
	private PageChangeListener listener;
	private int currentPage;
	private float downX;
	private int downScrollX;

	public GuideScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageChangeListener(PageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		scrollTo(currentPage * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downScrollX = getScrollX();
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 10;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int width = getWidth();
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downScrollX = getScrollX();
			return true;
		case MotionEvent.ACTION_MOVE:
			int max = Math.max(0, (getChildCount() - 1) * width);
			scrollTo((int) Math.max(0, Math.min(max, downScrollX - dx)), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int page = currentPage;
			if (dx < -width / 4f) {
				page++;
			} else if (dx > width / 4f) {
				page--;
			}
			snapToPage(page);
			return true;
		default:
			return true;
		}
	}

	/** Shows page {@code page} (kept within the pages there are). */
	public void snapToPage(int page) {
		page = Math.max(0, Math.min(getChildCount() - 1, page));
		boolean changed = page != currentPage;
		currentPage = page;
		scrollTo(page * getWidth(), 0);
		if (listener != null) {
			if (changed) {
				listener.onPageSelected(page);
			}
			listener.onScrollFinished();
		}
	}
}
