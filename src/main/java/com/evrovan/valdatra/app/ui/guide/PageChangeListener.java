/*
 * Callbacks a guide scroll layout uses to report the selected page index and the end of a scroll.
 */
package com.evrovan.valdatra.app.ui.guide;

public interface PageChangeListener {

    public void onPageSelected(int index);
	public void onScrollFinished();
}
