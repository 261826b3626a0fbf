/*
 * A list row that acts as a checkbox. A tap flips the checked state, swaps the right-hand checkbox
 * image, and then calls the listener given to setSwitchHandler with this view. onTouchEvent
 * handles every touch: it colours the row on press, restores the colour on release or cancel, and
 * toggles on release.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sg.valdatra.R;

public class SlgSwitchView extends SimpleListItem {

	/**
	 * -1 matches neither 0 nor 1, so the first setChecked call always sets the image.
	 */
	private int checkedState = -1;
	private OnClickListener switchListener = null;
	private OnClickListener clickListener = null;
	
	public SlgSwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlgSwitchView);
		// The first attribute of the SlgSwitchView styleable gives the initial state; it defaults
		// to unchecked.
		setChecked(a.getBoolean(0, false));
		getTitleCtrl().setTextSize(18.0f);
		setPaddingValues(12, 16, 12, 16);
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets each touch fall through to onTouchEvent below.
				return false;
			}
		});
		
		clickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setChecked(!isChecked());
				if(null != switchListener){
					switchListener.onClick(SlgSwitchView.this);
				}
			}
		};
		
		setOnClickListener(clickListener);
		a.recycle();
	}
	
	public void setSwitchHandler(OnClickListener listener){
		switchListener = listener;
	}

	public SlgSwitchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setChecked(boolean isChecked) {
		final int newState = isChecked ? 1 : 0;
		if(checkedState != newState){
			checkedState = newState;
			setRightImg(checkedState > 0 ? R.drawable.checkbox_selected : R.drawable.checkbox, 24, 24);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setBackground(R.color.slg_list_select_backcolor);
			break;
		case MotionEvent.ACTION_CANCEL:
			setBackground(R.color.slg_list_backcolor);
			break;
		// Release toggles without checking where the finger lifted. Every event is consumed,
		// because the method returns true.
		case MotionEvent.ACTION_UP:
			setBackground(R.color.slg_list_backcolor);
			clickListener.onClick(this);
			break;

		default:
			break;
		}
		
		invalidate();
		return true;
	}
	
	public boolean isChecked(){
		return checkedState > 0;
	}
	
}
