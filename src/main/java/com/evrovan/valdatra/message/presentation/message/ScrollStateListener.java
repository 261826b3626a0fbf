package com.evrovan.valdatra.message.presentation.message;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * Forwards the start of any drag or fling to the activity's onIdleScroll; reaching idle does
 * nothing.
 */
class ScrollStateListener implements OnScrollListener {
	
	
	final ComposeMessageActivity activity;
	
	 
	ScrollStateListener (ComposeMessageActivity activity){
		this.activity  = activity;
	}
	
	@Override
	public void onScroll(AbsListView view,
			int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view,
			int scrollState) {
		
		switch(scrollState) {
		// Idle is ignored, so onIdleScroll runs when movement begins, not when it ends.
		case OnScrollListener.SCROLL_STATE_IDLE:
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			this.activity.onIdleScroll();
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			this.activity.onIdleScroll();
			break;
		}
		
	}

}
