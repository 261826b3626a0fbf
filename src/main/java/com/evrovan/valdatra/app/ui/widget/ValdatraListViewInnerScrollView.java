/*
 * Makes a ListView measure all its rows rather than a scrolling window, so it can sit inside a
 * ScrollView at full height.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ValdatraListViewInnerScrollView extends ListView {

	public ValdatraListViewInnerScrollView(Context context) {
		super(context);
	}
	
	public ValdatraListViewInnerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ValdatraListViewInnerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 重写该方法，达到使ListView适应ScrollView的效果
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits in a measure spec's size bits, and
		// AT_MOST lets the list grow to its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
