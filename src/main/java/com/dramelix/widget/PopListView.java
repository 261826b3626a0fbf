/*
 * List view with a header and a footer, both inflated from the same layout and hidden by a
 * negative top padding; dragging past the top or bottom of the list reveals them. onScroll records
 * the first and past-the-end visible positions, which decide when a drag starts counting. Moves
 * set the padding to half the drag distance, and each release starts tasks that step it back. Head
 * and foot share startY, currentY and headHeight.
 */
package com.dramelix.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sg.valdatra.R;
import com.dramelix.util.Logger2;

public class PopListView extends ListView implements View.OnClickListener,
		AbsListView.OnScrollListener {
	private View headView, footView;
	private int startY, currentY, headHeight;
	private RefreshTask refreshTask;
	private final String logTag = "PopListView";

	private int mFirstItemIndexVal = -1;
	private int mLastItemIndexVal = -1;

	private boolean isHeadRecord = false, isFootRecord = false;
	private HeadState headState = HeadState.LV_NORMAL;
	private FootState footState = FootState.LV_NORMAL;

	/**
	 * When false, onTouchEvent consumes events without passing them to ListView. It is set when a
	 * pull is reversed past its start and reset on release.
	 */
	private boolean isEnableTouch = true;
	private boolean isScrollable = true;

	private enum HeadState {
		LV_NORMAL, LV_PULL_REFRESH
	}

	private enum FootState {
		LV_NORMAL, LV_PULL_REFRESH
	}

	public void setScrollable(boolean isScrollable) {
		this.isScrollable = isScrollable;
	}

	public PopListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		addHeader(context);
		addFooter(context);
		this.setOnScrollListener(this);
	}

	private void addHeader(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.listview_head, null);
		measureView(headView);
		headHeight = headView.getMeasuredHeight();
		this.addHeaderView(headView, null, false);
		// A top padding of minus the measured height pushes the header fully out of sight. The
		// footer reuses this height because it comes from the same layout.
		headView.setPadding(0, -headHeight, 0, 0);
	}

	private void addFooter(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		footView = inflater.inflate(R.layout.listview_head, null);
		this.addFooterView(footView, null, false);
		footView.setPadding(0, -headHeight, 0, 0);
	}

	/**
	 * Measures a view before it is attached, so its height is known. A fixed layout height is
	 * measured exactly; anything else is measured as unspecified, which yields the natural content
	 * height.
	 */
	private void measureView(View v) {
		ViewGroup.LayoutParams p = v.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height = p.height;
		int childHeightSpec;
		if (height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		v.measure(width, childHeightSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (MotionEventCompat.getActionMasked(ev)) {
		case MotionEvent.ACTION_MOVE:
			// Returning true consumes the move here, so neither the list nor its children receive
			// it; other actions pass through.
			if (isScrollable == false)
				return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Foot runs before head at each stage. When the whole list fits on screen, both
			// conditions hold and both record the same startY.
			recordFootStart(ev);
			recordHeadStart(ev);
			break;
		case MotionEvent.ACTION_UP:
			// Both finish methods run on every release, so each ACTION_UP starts two tasks even
			// without a pull. For a view that is already hidden, a task does one tick and leaves
			// the padding at -headHeight.
			finishFootPull(ev);
			finishHeadPull(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			updateFootPull(ev);
			updateHeadPull(ev);
			break;
		}
		return isEnableTouch ? super.onTouchEvent(ev) : true;
	}

	private void recordHeadStart(MotionEvent ev) {
		if (!isHeadRecord && mFirstItemIndexVal == 0) {
			startY = (int) ev.getY();
			isHeadRecord = true;
		}
	}

	private void recordFootStart(MotionEvent ev) {
		// First visible plus visible count equals getCount() only when the last row, the footer,
		// is on screen.
		if (!isFootRecord && mLastItemIndexVal == getCount()) {
			startY = (int) ev.getY();
			isFootRecord = true;
		}
	}

	private void updateHeadPull(MotionEvent ev) {
		currentY = (int) ev.getY();
		// A drag that began mid-list starts counting here once the top row becomes visible.
		if (!isHeadRecord && mFirstItemIndexVal == 0) {
			startY = (int) ev.getY();
			isHeadRecord = true;
		}
		if (isHeadRecord) {
			int tempY = currentY - startY;
			// Only half the finger travel is used: an 80 px drag with a 60 px header gives padding
			// -20, which shows 40 px of the header.
			int disPadding = tempY / 2;
			switch (headState) {
			case LV_NORMAL:
				if (disPadding > 0) {
					headView.setPadding(0, disPadding - headHeight, 0, 0);
					headState = HeadState.LV_PULL_REFRESH;
				}
				break;
			case LV_PULL_REFRESH:
				setSelection(0);
				headView.setPadding(0, disPadding - headHeight, 0, 0);
				// Dragging back above the start point returns the head to normal and keeps
				// ListView from handling the rest of the gesture until release.
				if (disPadding < 0) {
				    isEnableTouch=false;
					headState = HeadState.LV_NORMAL;
				}
				break;
			}
		}
	}

	private void updateFootPull(MotionEvent ev) {
		currentY = (int) ev.getY();
		if (!isFootRecord && mLastItemIndexVal == getCount()) {
			startY = (int) ev.getY();
			isFootRecord = true;
		}
		if (isFootRecord) {
			int tempY = currentY - startY;
			int disPadding = tempY / 2;
			switch (footState) {
			case LV_NORMAL:
				if (disPadding < 0) {
					// An upward drag gives a negative distance, so its absolute value grows the
					// footer's padding.
					disPadding = Math.abs(disPadding);
					footView.setPadding(0, disPadding - headHeight, 0, 0);
					footState = FootState.LV_PULL_REFRESH;
				}
				break;
			case LV_PULL_REFRESH:
				setSelection(getCount() - 1);
				footView.setPadding(0, Math.abs(disPadding) - headHeight, 0, 0);
				if (disPadding > 0) {
					            isEnableTouch=false;
					footState = FootState.LV_NORMAL;
				}
				break;
			}
		}
	}

	private void finishHeadPull(MotionEvent ev) {
		isHeadRecord = false;
		isFootRecord = false;
		isEnableTouch = true;
		headState = HeadState.LV_NORMAL;
		refreshTask = new RefreshTask();
		refreshTask.execute(1);

	}

	private void finishFootPull(MotionEvent ev) {
		isHeadRecord = false;
		isEnableTouch = true;
		footState = FootState.LV_NORMAL;
		refreshTask = new RefreshTask();
		refreshTask.execute(2);
	}

	// Animates the head (mode 1) or foot (mode 2) view back to its hidden padding
	private class RefreshTask extends AsyncTask<Integer, Integer, Void> {
		private int mode;
		final int steps = 30;

		protected Void doInBackground(Integer... params) {
			try {
				int paddingTop;
				mode = params[0];
				if (params[0] == 1) {
					paddingTop = headView.getPaddingTop()
							+ Math.abs(headHeight);
				} else {
					paddingTop = footView.getPaddingTop()
							+ Math.abs(headHeight);
				}
				// This is the tick count needed to move 30 px at a time down to -headHeight. With
				// a 60 px header at padding 30: 90/30 + 1 = 4 ticks, 10 ms apart.
				int step = paddingTop / steps + 1;
				if (step < 1)
					step = 1;
				while (step-- > 0) {
					Thread.sleep(10);
					publishProgress(steps);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			switch (mode) {
			case 1:
				int padding = headView.getPaddingTop();
				int disPadding = Math.max(padding - steps, -headHeight);
				headView.setPadding(0, disPadding, 0, 0);
				Logger2.info(logTag, "padding:" + padding + ",mHeadViewHeight:"
						+ headHeight + ",disPadding" + disPadding);
				break;
			case 2:
				padding = Math.max(footView.getPaddingTop() - steps, -headHeight);
				footView.setPadding(0, padding, 0, 0);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstItemIndexVal = firstVisibleItem;
		mLastItemIndexVal = (firstVisibleItem + visibleItemCount);
	}

	/**
	 * Lets a caller override the positions that onScroll otherwise keeps current.
	 */
	public void setmFirstItemIndexVal(int mFirstItemIndexVal) {
		this.mFirstItemIndexVal = mFirstItemIndexVal;
	}

	public void setmLastItemIndexVal(int mLastItemIndexVal) {
		this.mLastItemIndexVal = mLastItemIndexVal;
	}
}
