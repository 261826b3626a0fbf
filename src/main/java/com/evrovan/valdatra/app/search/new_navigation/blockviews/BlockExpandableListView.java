/*
 * Expandable list that measures itself to the full height of all its rows instead of a fixed
 * viewport, so the height it reports covers every row.
 */
package com.evrovan.valdatra.app.search.new_navigation.blockviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class BlockExpandableListView extends ExpandableListView {
	
	public BlockExpandableListView(Context context) {
		super(context);
	}
	
	public BlockExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BlockExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits the 30 size bits of a MeasureSpec;
		// with AT_MOST, ListView measures every child and reports their summed height.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST); 
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
