/*
 * Bar of two text buttons with a separator, inflated from a layout. The texts come from two styled
 * attributes at construction, or later from setButtonTexts, and updateVisibility reruns on every
 * change to hide empty sides. One click listener serves both buttons, so it has to tell them apart
 * by the view it receives.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class SlgDoubleBtnBar extends LinearLayout {
	
	protected TextView rightButton = null;
	protected TextView leftButton = null;
	private View separator = null;
	
	public static int TYPE_ONE = 1;
	public static int TYPE_TWO = 2;
	
	public SlgDoubleBtnBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		inflate(context, R.layout.slg_double_btn_bar, this);
		leftButton = (TextView)findViewById(R.id.btn_double_bar_left);
		rightButton = (TextView)findViewById(R.id.btn_double_bar_right);
		separator = findViewById(R.id.btn_double_bar_seperator);
		
		// Styleable index 0 holds the left text and index 1 the right; a missing attribute gives
		// null, which updateVisibility treats as empty.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlgDoubleBtnBar);
		String leftHint = a.getString(0);
		String rightHint = a.getString(1);
		setButtonTexts(leftHint, rightHint);
	    a.recycle();
	    
	    updateVisibility();
	}
	
	public void setButtonTexts(String leftHint, String rightHint) {
		leftButton.setText(leftHint);
		rightButton.setText(rightHint);
		updateVisibility();
	}
	
	public void setBarClickListener(OnClickListener listener) {
		leftButton.setOnClickListener(listener);
		rightButton.setOnClickListener(listener);
	}
	
	public void setLeftButtonClickable(boolean clickable) {
		leftButton.setClickable(clickable);
	}
	
	/**
	 * A button with text is shown and a button with empty text is GONE, each time this runs.
	 * The separator goes whenever either side is empty.
	 */
	private void updateVisibility() {
	    // Everything is reset to VISIBLE first so a side that gets text again reappears; the
	    // checks below only ever hide.
	    leftButton.setVisibility(View.VISIBLE);
	    rightButton.setVisibility(View.VISIBLE);
	    separator.setVisibility(View.VISIBLE);
	    if (leftButton.getText() == null || leftButton.getText().length() == 0) {
	        leftButton.setVisibility(View.GONE);
	        separator.setVisibility(View.GONE);
	    }
	    if (rightButton.getText() == null || rightButton.getText().length() == 0) {
	        rightButton.setVisibility(View.GONE);
	        separator.setVisibility(View.GONE);
	    }
	}
	
}
