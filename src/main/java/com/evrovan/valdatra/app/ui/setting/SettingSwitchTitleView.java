/*
 * Settings header with a title, a subtitle and a tappable icon. Paired methods show or hide the
 * subtitle and the icon, and setIconListener wires the icon's click.
 */
package com.evrovan.valdatra.app.ui.setting;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class SettingSwitchTitleView extends LinearLayout {

	private TextView titleView;
	private TextView subTitleView;
	private ImageView readIcon;
	
	public SettingSwitchTitleView(Context context) {
		super(context);
		
		inflate(context, R.layout.setting_switch_title, this);
		titleView = (TextView)findViewById(R.id.switch_title);
		subTitleView = (TextView)findViewById(R.id.switch_sub_title);
		readIcon = (ImageView)findViewById(R.id.read_user_content);
	}
	
	/**
	 * Takes a CharSequence, so styled text keeps its spans.
	 */
	public void setTitle(CharSequence text) {
		titleView.setText(text);
	}
	
	public void setSubTitle(String text) {
		subTitleView.setText(text);
	}
	
	public void hideSubTitle() {
		subTitleView.setVisibility(View.GONE);
	}
	
	public void showSubTitle() {
		subTitleView.setVisibility(View.VISIBLE);
	}
	
	public void showReadIcon() {
		readIcon.setVisibility(View.VISIBLE);
	}
	
	public void hideReadIcon() {
		readIcon.setVisibility(View.GONE);
	}
	
	/**
	 * Replaces any earlier listener on the icon; hiding the icon does not remove the listener.
	 */
	public void setIconListener(OnClickListener listener) {
		readIcon.setOnClickListener(listener);
	}
	
}
