package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A clickable layout that dims while it is pressed. */
public class ClickFeedbackLayout extends RelativeLayout {
	public ClickFeedbackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void dispatchSetPressed(boolean pressed) {
		super.dispatchSetPressed(pressed);
		setAlpha(pressed ? 0.6f : 1f);
	}
}
