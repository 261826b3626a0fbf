/*
 * Serves a fixed list of prebuilt GridView pages to a ViewPager, adding them to the pager in list
 * order and never removing them.
 */
package com.evrovan.valdatra.app.search.new_navigation.blockviews;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;

import java.util.List;

public class PagerViewAdapter extends PagerAdapter {
	
	/**
	 * Static, so every adapter shares the 216 dp height computed by the latest constructor call.
	 */
	private static int pageHeight;
	private List<GridView> pageViews;
	/**
	 * Counts the pages already attached. Each instantiateItem call attaches the next one
	 * regardless of the requested position, so after getCount calls every page is in the pager
	 * exactly once.
	 */
	private int nextPageIndex;
	public PagerViewAdapter(Context context, List<GridView> list) {
		if (list == null) {
			throw new IllegalArgumentException("view list can not be null");
		}
		nextPageIndex = 0;
		pageViews = list;
		pageHeight = DensityUtil.dpToPx(context, 216.0F);
	}
	/**
	 * Pages stay attached once added, so destroying a page does nothing.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(View container, int position) {
		if (nextPageIndex < getCount()) {	//防止越界
			if (container instanceof ViewPager) {
				View pageView = pageViews.get(nextPageIndex++);
				((ViewPager)container).addView(pageView, ViewPager.LayoutParams.WRAP_CONTENT, pageHeight);
			}
		}
		// Returns the page at position as its key; isViewFromObject then matches it by identity
		// against the views in the pager.
		return pageViews.get(position);
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}	
}
