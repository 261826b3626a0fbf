package com.evrovan.valdatra.app.ui.widget.pullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling view with a strip above it and one below it: dragging down from the top of the
 * content (or up from its end, in Mode.BOTH) opens the strip, and letting go past the threshold
 * refreshes, telling the listener, until onRefreshComplete closes the strip again. Children given
 * in a layout go into the scrolling view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onPullDown(PullToRefreshBase<V> refreshView);

		void onPullUp(PullToRefreshBase<V> refreshView);
	}

	/** The strips open by half the finger's travel. */
	private static final float FRICTION = 2f;

	private final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private final int touchSlop;
	private final int threshold;
	private Mode mode = Mode.BOTH;
	private OnRefreshListener<T> listener;
	private boolean pullable = true;
	private boolean refreshing;
	private boolean dragging;
	private boolean fromStart;
	private float startY;
	private int distance;

	protected PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = Math.round(60 * getResources().getDisplayMetrics().density);
		header = newStrip(context);
		refreshableView = createRefreshableView(context, attrs);
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		footer = newStrip(context);
	}

	private TextView newStrip(Context context) {
		TextView strip = new TextView(context);
		strip.setGravity(Gravity.CENTER);
		super.addView(strip, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		return strip;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the content is at its top, so a drag down opens the header. */
	protected abstract boolean isReadyForPullStart();

	/** True when the content is at its end, so a drag up opens the footer. */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return refreshableView;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	/** While not pullable, drags go to the content alone. */
	public void setPullable(boolean pullable) {
		this.pullable = pullable;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** true refreshes as a pull from the top does, telling the listener; false is onRefreshComplete. */
	public void setRefreshing(boolean refreshing) {
		if (!refreshing) {
			onRefreshComplete();
		} else if (!this.refreshing) {
			startRefreshing(true);
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
		showStrip(header, 0, null);
		showStrip(footer, 0, null);
	}

	private void startRefreshing(boolean start) {
		refreshing = true;
		showStrip(start ? header : footer, threshold, start ? "正在刷新…" : "正在加载…");
		if (listener != null) {
			if (start) {
				listener.onPullDown(this);
			} else {
				listener.onPullUp(this);
			}
		}
	}

	private void showStrip(TextView strip, int height, String text) {
		strip.setText(text);
		strip.getLayoutParams().height = height;
		strip.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!pullable || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - startY;
			if (!dragging && Math.abs(dy) > touchSlop) {
				fromStart = dy > 0;
				dragging = fromStart ? isReadyForPullStart() : mode == Mode.BOTH && isReadyForPullEnd();
				startY = ev.getY();
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float dy = (ev.getY() - startY) / FRICTION;
			distance = Math.max(0, Math.round(fromStart ? dy : -dy));
			boolean ready = distance >= threshold;
			if (fromStart) {
				showStrip(header, distance, ready ? "松开刷新" : "下拉刷新");
			} else {
				showStrip(footer, distance, ready ? "松开加载更多" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (distance >= threshold) {
				startRefreshing(fromStart);
			} else {
				onRefreshComplete();
			}
			distance = 0;
			return true;
		}
		return true;
	}
}
