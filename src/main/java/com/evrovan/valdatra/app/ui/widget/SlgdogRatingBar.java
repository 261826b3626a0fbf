/*
 * A LinearLayout whose children come only from inflating the rating bar layout into it in the
 * constructor; it has no logic of its own.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.sg.valdatra.R;

public class SlgdogRatingBar extends LinearLayout {
	public SlgdogRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.slgdog_rating_bar, this);
	
	}
}
