/*
 * Grid view that measures its height against an at-most bound too large to reach, so it takes the
 * full height of all its rows instead of the height its parent offers.
 */
package com.dramelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ScrollGridView extends GridView
{

	public ScrollGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScrollGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Shifting right by two keeps the size within the bits a MeasureSpec leaves beside its two
		// mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
