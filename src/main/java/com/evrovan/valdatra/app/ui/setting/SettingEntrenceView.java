/*
 * Settings row with an icon, a title, an optional new badge, a bottom divider and either an arrow
 * or a slide switch. checkedState caches the switch value as an int and starts at -1, so the first
 * setChecked always reaches the switch. The switch's change listener updates the cache and
 * forwards the change to switchHandler unless ignoreChangeEvent is set, which lets code move the
 * switch without running the handler. The initial value comes from the first attribute of the
 * SlgSwitchView styleable.
 */
package com.evrovan.valdatra.app.ui.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.widget.SlideSwitchView;

public class SettingEntrenceView extends LinearLayout {

	private ImageView functionIcon;
	private TextView titleView;
	
	private ImageView newSign;
	private View bottomLine;

	private ImageView arrow;
	private SlideSwitchView switchView;
	
	private int checkedState = -1;
	
	private View.OnClickListener switchHandler = null;
	
	private boolean ignoreChangeEvent = false;
	
	public SettingEntrenceView(Context context) {
		this(context, null);
	}
	
	public SettingEntrenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.setting_entrence_view, this);
		
		functionIcon = (ImageView)findViewById(R.id.function_icon);
		titleView = (TextView)findViewById(R.id.function_title);
		
		newSign = (ImageView)findViewById(R.id.new_sign);
		bottomLine = findViewById(R.id.bottom_line);
		
		arrow = (ImageView)findViewById(R.id.arrow);
		switchView = (SlideSwitchView)findViewById(R.id.entrence_switch);
		switchView.setClickable(true);
		switchView.setOnChangeListener(new SlideSwitchView.OnChangeListener() {
			
			@Override
			public void onSwitchChanged(SlideSwitchView view, boolean checked) {
				checkedState = checked ? 0 : 1;
				// A suppressed event clears the flag, so each setCheckedIgnoringEvent call skips
				// at most one change.
				if (ignoreChangeEvent) {
					ignoreChangeEvent = false;
				} else if (switchHandler != null) {
					// The handler receives this row, not the switch, as its view.
					switchHandler.onClick(SettingEntrenceView.this);
				}
			}
		});
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlgSwitchView);
		// Index 0 is the first attribute of that styleable; the value defaults to unchecked when
		// attrs is null or lacks it.
		boolean checked = ta.getBoolean(0, false);
		setChecked(checked);
		ta.recycle();
	}
	
	public void hideBottomLine() {
		bottomLine.setVisibility(View.GONE);
	}
	
	public void showBottomLine() {
		bottomLine.setVisibility(View.VISIBLE);
	}
	
	public void setIcon(int resId) {
		functionIcon.setBackgroundResource(resId);
	}
	
	public void setTitle(String text) {
		titleView.setText(text);
	}
	
	public void setTitle(int resId) {
		titleView.setText(resId);
	}
	
	public void setNewSignVisible(boolean visible) {
		if(visible) {
			newSign.setVisibility(View.VISIBLE);
		}else {
			newSign.setVisibility(View.GONE);
		}
	}
	
	public void setSwitchVisible(boolean visible) {
		if(visible) {
			switchView.setVisibility(View.VISIBLE);
		}else {
			switchView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Passing true hides the divider; false shows it.
	 */
	public void setBottomLine(boolean bottom) {
		if(bottom) {
			hideBottomLine();
		}else {
			showBottomLine();
		}
	}
	
	// true hides the arrow
	public void setArrowVisible(boolean visible) {
		if(visible) {
			arrow.setVisibility(View.GONE);
		}else {
			arrow.setVisibility(View.VISIBLE);
		}
	}
	
	private int checkedToInt(boolean value) {
		if (value) {
			return 1;
		} else {
			return 0;
		}
	}
	
	public void setChecked(boolean checked) {
		int chkd = checkedToInt(checked);
		// An equal value returns early, so repeating the current state makes no call on the
		// switch.
		if (checkedState != chkd) {
			checkedState = chkd;
			// Clears any pending suppression, so if the switch reports this change it reaches
			// switchHandler.
			ignoreChangeEvent = false;
			switchView.setChecked(checked);
		}
	}
	
	public boolean isChecked() {
		// Both -1 (never set) and 0 read as false.
		return checkedState > 0;
	}
	
	public void setCheckedIgnoringEvent(boolean checked, boolean ignore) {
		int chkd = checkedToInt(checked);
		if (checkedState != chkd) {
			checkedState = chkd;
			ignoreChangeEvent = ignore;
			switchView.setChecked(checked);
		}
	}
	
	public void setSwitchHandler(View.OnClickListener handler) {
		switchHandler = handler;
	}
}
