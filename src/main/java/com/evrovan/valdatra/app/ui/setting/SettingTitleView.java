/*
 * Settings section title inflated from its own layout. Both constructors funnel into the one that
 * takes attributes, and the text is set by string or by resource id.
 */
package com.evrovan.valdatra.app.ui.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class SettingTitleView extends LinearLayout {

	private TextView titleView;
	
	public SettingTitleView(Context context) {
		this(context, null);
	}

	public SettingTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflate(context, R.layout.setting_title_layout, this);
		titleView = (TextView)findViewById(R.id.setting_title);
		// Turns off the click sound for this view.
		setSoundEffectsEnabled(false);
	}
	
	public void setTitle(String text) {
		titleView.setText(text);
	}
	
	public void setTitle(int resId) {
		titleView.setText(resId);
	}
	
}
