package com.evrovan.valdatra.message.presentation.message;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * Hides the keyboard at the start of any drag or fling; reaching idle does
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
		// Idle is ignored, so the keyboard hides when movement begins, not when it ends.
		case OnScrollListener.SCROLL_STATE_IDLE:
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			this.activity.hideKeyboard();
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			this.activity.hideKeyboard();
			break;
		}
		
	}

}
