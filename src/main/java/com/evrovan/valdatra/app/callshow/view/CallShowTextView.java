/*
 * A TextView subclass that only forwards the two XML inflation constructors and adds no behaviour
 * of its own.
 */
package com.evrovan.valdatra.app.callshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CallShowTextView extends TextView{
	
	public CallShowTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CallShowTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	
	
	
}
