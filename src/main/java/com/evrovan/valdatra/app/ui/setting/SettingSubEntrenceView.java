/*
 * Settings sub-entry row with an optional icon, a title, a subtitle and a bottom divider. Its
 * setters accept strings or resource ids and only change the text or visibility of the inflated
 * children.
 */
package com.evrovan.valdatra.app.ui.setting;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class SettingSubEntrenceView extends LinearLayout {

	private ImageView iconView;
	private TextView titleView;
	private TextView subTitleView;
	private View bottomLine;
	
	public SettingSubEntrenceView(Context context) {
		super(context);
		
		inflate(context, R.layout.setting_entrence_sub_view, this);
		
		iconView = (ImageView)findViewById(R.id.function_icon);
		titleView = (TextView)findViewById(R.id.function_title);
		subTitleView = (TextView)findViewById(R.id.function_sub_title);
		bottomLine = findViewById(R.id.bottom_line);
	}
	
	public void setIcon(int resId) {
		// Showing the icon here undoes an earlier hideIcon, but the divider hidden there stays
		// hidden.
		iconView.setVisibility(View.VISIBLE);
		iconView.setBackgroundResource(resId);
	}
	
	public void hideIcon() {
		iconView.setVisibility(View.GONE);
		// Hiding the icon also hides the divider. The divider is looked up again here instead of
		// using bottomLine, and the null check skips a layout that lacks it.
		View view = findViewById(R.id.bottom_line);
		if (view != null) {
		    view.setVisibility(View.GONE);
		}
	}
	
	public void setTitle(String text) {
		titleView.setText(text);
	}
	
	public void setTitle(int resId) {
		titleView.setText(resId);
	}
	
	
	public void setSubTitle(String text) {
		subTitleView.setText(text);
	}
	
	public void setSubTitle(int resId) {
		subTitleView.setText(resId);
	}
	
	public void setBottomLine(boolean hidden) {
		if(hidden) {
			bottomLine.setVisibility(View.GONE);
		}else {
			bottomLine.setVisibility(View.VISIBLE);
		}
	}
	
}
