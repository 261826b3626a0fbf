/*
 * An EditText that runs a callback when a touch ends while the field has focus, so callers can
 * react when the user taps into it.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class StrongerEditText extends EditText {
	
	private Runnable focusListener;

	public StrongerEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StrongerEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StrongerEditText(Context context) {
		super(context);
	}

	public void setFocusByUserListener(Runnable focus){
		focusListener = focus;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// The superclass handles the touch first, so focus gained by this same tap already counts
		// in the isFocused check below.
		final boolean ret = super.onTouchEvent(event);
		if(MotionEvent.ACTION_UP == action){
			if(isFocused() && focusListener != null){
				focusListener.run();
			}
		}
		return ret;
	}
}
