package com.evrovan.valdatra.app.search.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List that reports its full content height, so it can sit inside a scrolling parent without a
 * scrollbar of its own.
 */
public class NavigationListView extends ListView {

	public NavigationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// measure with a very large height bound so all items are shown at full height
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
