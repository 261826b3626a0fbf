/*
 * A ClickFeedbackLayout that enables its own drawing and, on construction, adds a blank View sized
 * to fill the parent as its last child, so the view sits above the other children.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class FunctionButton extends ClickFeedbackLayout {
	private View overlayView;
	public FunctionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		overlayView = new View(getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
        		0);
        addView(overlayView, layoutParams);
	}
}
