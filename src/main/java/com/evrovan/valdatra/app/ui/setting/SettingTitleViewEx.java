/*
 * Same title row as SettingTitleView but inflated from the ex layout. It reuses the setting_title
 * id, so the setters work the same way.
 */
package com.evrovan.valdatra.app.ui.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class SettingTitleViewEx extends LinearLayout {

	private TextView titleView;
	
	public SettingTitleViewEx(Context context) {
		this(context, null);
	}

	public SettingTitleViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflate(context, R.layout.setting_title_ex_layout, this);
		titleView = (TextView)findViewById(R.id.setting_title);
		// The click sound is off, as in SettingTitleView.
		setSoundEffectsEnabled(false);
	}
	
	public void setTitle(String text) {
		titleView.setText(text);
	}
	
	public void setTitle(int resId) {
		titleView.setText(resId);
	}
	
}
