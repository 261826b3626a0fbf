/*
 * Serves a caller-supplied list of views as ViewPager pages. Each page's view is added to the
 * pager when the page is created and removed when it is destroyed, and the view itself is the page
 * key.
 */
package com.evrovan.valdatra.app.mark.phonelist;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ListPagerAdapter extends PagerAdapter {
	private List<View> views;

	public ListPagerAdapter(List<View> views) {
		super();
		// Rejecting null here lets getCount call size without a check.
		if(views == null){
			throw new IllegalArgumentException("view list can not be null");
		}
		this.views = views;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		if (container instanceof ViewPager) {
			((ViewPager) container).removeView((View) object);
		}
	}

	@Override
	public Object instantiateItem(View container, int position) {
		if (container instanceof ViewPager) {
			((ViewPager) container).addView(views.get(position), 0);
		}
		return views.get(position);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the page view itself as its key.
		return view == object;
	}

}
