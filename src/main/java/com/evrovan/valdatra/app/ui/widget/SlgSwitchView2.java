/*
 * A settings row that pairs a title view on the left with a SlideSwitchView on the right.
 * setChecked and setCheckedSilently pass the state to the slide switch. The switch reports back
 * through its change listener, which updates checkedState and calls the handler from
 * setSwitchHandler unless that change was flagged to be skipped. setSubTitle re-adds the title
 * view at a fixed height when a subtitle is shown.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.setting.SettingSwitchTitleView;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;

public class SlgSwitchView2 extends SimpleListItem {

	private int checkedState = -1;
	private OnClickListener clickListener = null;
	private SlideSwitchView slideSwitch = null;
	private SettingSwitchTitleView itemView = null;
	
	private boolean ignoreCallback = false;
	
	public SlgSwitchView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackground(R.color.WHITE);
		
		slideSwitch = new SlideSwitchView(context, attrs, defStyle);
		itemView = new SettingSwitchTitleView(context);
		setRightContent(slideSwitch);
		setLeftContent(itemView);
		
		slideSwitch.setClickable(true);
		slideSwitch.setOnChangeListener(new SlideSwitchView.OnChangeListener() {
			
			@Override
			public void onSwitchChanged(SlideSwitchView slideSwitch, boolean checked) {
				// SlideSwitchView reports its inverted internal flag, where true means off, so the
				// value is flipped back here: a reported true stores 0, which is unchecked.
				checkedState = checked ? 0 : 1;
				// setCheckedSilently sets this flag just before the switch calls this listener
				// synchronously. Exactly one notification is swallowed, and the flag is cleared.
				if(ignoreCallback){
					ignoreCallback = false;
				}else{
					if(clickListener != null){
						clickListener.onClick(SlgSwitchView2.this);
					}
				}
			}
		});
		
		// Field initialisers run after the super constructor, so iconId is still -1 here. The read
		// icon starts hidden until setIcon is called.
		if(-1 != iconId){
			itemView.showReadIcon();
		}else{
			itemView.hideReadIcon();
		}
		
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlgSwitchView);
		// clickListener is still null at this point, so setting the initial state calls no
		// handler.
		setChecked(a.getBoolean(0, false));
		
		setPaddingValues(16, 16, 16, 16);
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		a.recycle();
	}
	
	public void setSwitchHandler(OnClickListener listener){
		clickListener = listener;
	}

	public SlgSwitchView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SlgSwitchView2(Context context) {
		this(context, null);
	}
	
	private int iconId = -1;
	public void setIcon(int resId, OnClickListener listener){
		iconId = resId;
		itemView.showReadIcon();
		itemView.setIconListener(listener);
	}
	
	public void setSwitchTitle(CharSequence text){
		itemView.setTitle(text);
	}
	
	public void hideSubTitle(){
		itemView.hideSubTitle();
	}
	
	public void setSubTitle(String text){
		if(TextUtils.isEmpty(text)){
			hideSubTitle();
		}else{
			setPaddingValues(16, 0, 14, 0);
			// The row padding changes, and the title view is removed and added again at 68 dp
			// tall, centred vertically.
			FrameLayout.LayoutParams layParamsForItemView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(getContext(), 68.0f), Gravity.CENTER_VERTICAL);
			contentLayout.removeView(itemView);
			addContent(itemView, layParamsForItemView);
			itemView.setSubTitle(text);
			itemView.showSubTitle();
		}
	}

	public void setChecked(boolean isChecked) {
		final int newState = isChecked ? 1 : 0;
		if(checkedState != newState){
			checkedState = newState;
			slideSwitch.setChecked(isChecked);
		}
	}
	
	/**
	 * With skipCallback false this behaves like setChecked. With true, the change notification
	 * that follows reaches no handler.
	 */
	public void setCheckedSilently(boolean isChecked, boolean skipCallback){
		final int newState = isChecked ? 1 : 0;
		if(checkedState != newState){
			checkedState = newState;
			ignoreCallback = skipCallback;
			slideSwitch.setChecked(isChecked);
		}
	}
	
	public boolean isChecked(){
		return checkedState > 0;
	}
	
}
