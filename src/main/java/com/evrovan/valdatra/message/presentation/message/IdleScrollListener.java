/*
 * Scroll listener for the compose activity that reacts only to scroll state changes, calling the
 * activity's hideKeyboard.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * Like ScrollStateListener, but only a fling hides the keyboard; a touch drag is ignored.
 */
class IdleScrollListener implements OnScrollListener {
	
	final ComposeMessageActivity activity;
	
	 
	IdleScrollListener (ComposeMessageActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Left empty because position updates are not needed; only state transitions matter.
	 */
	@Override
	public void onScroll(AbsListView view,
			int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {	
	}

	@Override
	public void onScrollStateChanged(AbsListView view,
			int scrollState) {
		
		// Idle and touch-scroll states fall through to break, so only SCROLL_STATE_FLING reaches
		// hideKeyboard.
		switch(scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			this.activity.hideKeyboard();
			break;
		}
	}
}
