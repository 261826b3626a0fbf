/*
 * A FrameLayout that infers on-screen keyboard changes by comparing its current height with the
 * height offered in each measure pass, and reports them to a listener.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class KeyboardSensitiveViewWrapper extends FrameLayout {
	public static interface InputMethodSwitchListener{
		public void onKeyboardShown();
		public void onKeyboardHidden();
	}
	private InputMethodSwitchListener listener;
	public KeyboardSensitiveViewWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KeyboardSensitiveViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardSensitiveViewWrapper(Context context) {
		super(context);
	}
	
	public void setInputMethodSwitchListener(InputMethodSwitchListener listener) {
		this.listener = listener;
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// If the offered height is smaller than the current one (for example 1200 to 700),
		// onKeyboardShown fires. If it is larger and the view has already been laid out (height
		// above 0), onKeyboardHidden fires. Equal heights fire nothing. A callback can repeat on
		// each measure while the two heights differ.
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int originalHeight = getHeight();
		if(listener!=null) {
			if(originalHeight>heightSize)
				listener.onKeyboardShown();
			else if(originalHeight<heightSize&&originalHeight>0)
				listener.onKeyboardHidden();
		}
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
