package com.dramelix.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of one smart-sort page: the page scrolls as a whole, so the grid shows all its rows
 * at their full height instead of scrolling inside.
 */
public class TssGridView extends GridView {

	public TssGridView(Context context) {
		super(context);
	}

	public TssGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expanded = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expanded);
	}
}
