/*
 * Relative layout that passes each size change, as new and old width and height, to one optional
 * OnResizeListener after the base class has handled it. Setting a listener replaces the previous
 * one, and null stops the reports.
 */
package com.dramelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardLayout extends RelativeLayout {
	private OnResizeListener resizeListener;

	public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardLayout(Context context) {
		super(context);
	}

	public void setOnResizeListener(OnResizeListener l) {
		resizeListener = l;
	}

	public interface OnResizeListener {
		void onLayoutResized(int w, int h, int oldw, int oldh);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (null != resizeListener) {
			resizeListener.onLayoutResized(w, h, oldw, oldh);
		}
	}

}
