/*
 * A ScrollView whose touch scrolling can be switched off: while frozen is set, onTouchEvent
 * returns false and ScrollView's own handling is skipped. setFrozen can change this at any time.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class FrozenableScrollView extends ScrollView {
	private boolean frozen = false;
	
	public FrozenableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrozenableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(frozen)
			return false;
		return super.onTouchEvent(ev);
	}
		
}
