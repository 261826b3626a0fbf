/*
 * Fixed gray separator bar that only inflates its layout into itself, built from code through its
 * Context constructor.
 */
package com.evrovan.valdatra.app.ui.setting;

import android.content.Context;
import android.widget.LinearLayout;

import com.sg.valdatra.R;

public class SettingGrayBarView extends LinearLayout {

	public SettingGrayBarView(Context context) {
		super(context);	
		inflate(context, R.layout.setting_gray_bar_view, this);
	}
	
}
