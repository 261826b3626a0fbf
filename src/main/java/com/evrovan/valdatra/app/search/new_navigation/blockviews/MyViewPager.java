/*
 * Pager that, on every touch event it receives, tells its parent whether interception is
 * disallowed, using a flag that callers set beforehand.
 */
package com.evrovan.valdatra.app.search.new_navigation.blockviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
	private boolean parentIntercept = false;

	public MyViewPager(Context context) {
		super(context);
	}
	
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * true makes each following event disallow interception by the parent, keeping the gesture in
	 * the pager; false lets the parent take it over. The value lasts until it is changed.
	 */
	public void setParentIntercept(boolean allow) {
		if (allow != parentIntercept) {
			parentIntercept = allow;
		}
	}
	
	/**
	 * The request is repeated on every event because a ViewGroup clears the disallow state when a
	 * new gesture begins with ACTION_DOWN.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//外层的Listview负责接收点击事件。这里需要判断滑动还是点击，在左右滚动图片的时候，不允许Listview拦截Touch事件
		getParent().requestDisallowInterceptTouchEvent(parentIntercept);
		return super.dispatchTouchEvent(ev);
	}
}
