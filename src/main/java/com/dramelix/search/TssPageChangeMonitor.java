package com.dramelix.search;

import android.support.v4.view.ViewPager;

/**
 * Empty callbacks so subclasses override only the ones they need.
 */
public abstract class TssPageChangeMonitor implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
