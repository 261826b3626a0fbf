/*
 * Two-line settings label that inflates a title TextView and a subtitle TextView into this layout
 * and lets callers set each text.
 */
package com.evrovan.valdatra.app.ui.setting;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class SettingSimpleTitleView extends LinearLayout {

	private TextView titleView;
	private TextView subTitleView;
	
	/**
	 * There is only a Context constructor, so this view is created in code rather than from XML.
	 */
	public SettingSimpleTitleView(Context context) {
		super(context);
		
		inflate(context, R.layout.setting_tx_view, this);
		titleView = (TextView)findViewById(R.id.simple_title);
		subTitleView = (TextView)findViewById(R.id.simple_sub_title);
	}
	
	public void setTitle(String text) {
		titleView.setText(text);
	}
	
	public void setSubTitle(String text) {
		subTitleView.setText(text);
	}
	
}
