/*
 * A title bar that inflates its own layout into itself. It sets the title from the second
 * attribute of the slgTitle styleable, but only when that attribute is non-empty. Both
 * setTitleText overloads look up the title TextView on each call.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class SlgTitleLayout extends FrameLayout {

	public SlgTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.slg_title_layout, this);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.slgTitle);
        String text = a.getString(1);
        // A missing or empty attribute leaves whatever title text the inflated layout already
        // holds.
        if(!TextUtils.isEmpty(text)){
        	setTitleText(text);
        }
        a.recycle();
	}
	

	/**
	 * This only forwards to the superclass; window visibility changes get no extra handling.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	public void setTitleText(String title){
		((TextView)findViewById(R.id.tv_title)).setText(title);
	}
	
	/**
	 * titleResId is a string resource id, not a number to show.
	 */
	public void setTitleText(int titleResId){
		((TextView)findViewById(R.id.tv_title)).setText(titleResId);
	}

}
