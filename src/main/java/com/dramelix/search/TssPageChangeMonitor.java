package com.dramelix.search;

import android.support.v4.view.ViewPager;

/**
 * Empty callbacks so subclasses override only the ones they need.
 */
public abstract class TssPageChangeMonitor implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
