/*
 * Screen with two check rows that turn sounds on or off, one for incoming SMS and one for sent
 * SMS. Each row has its own preference key and is built with true and the new-style row layout.
 * The action bar's back button closes the screen, and separators are inset 16dp on each side.
 */
package com.evrovan.valdatra.app.setting.function;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.ui.widget.ViewBuilder;
import com.evrovan.valdatra.message.presentation.basic.ActionBar;

import java.util.ArrayList;

public class FunctionSmsNotifySwitchActivity extends FunctionSwitchActivity {
	private ActionBar actionBar;

	@Override
	protected void prepareLayout() {

	}

	@Override
	protected ArrayList<FunctionItem> createItems() {
		// The base layout's title is hidden; the action bar shows the title instead.
		findViewById(R.id.slg_title).setVisibility(View.GONE);
		actionBar = (ActionBar) findViewById(R.id.setting_action_bar);
		actionBar.setVisibility(View.VISIBLE);
		actionBar.setTitle("短信提醒");
		actionBar.showTitleDetail();
		// Back just closes this screen; nothing is returned to the caller.
		actionBar.backClickedAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the title and back button stay visible.
		actionBar.hideMoreButton();

		items = new ArrayList<FunctionItem>();
		items.add(new CheckSwitchItem(this, "recieve_sms_voice_switch_tip",
				"新短信声音提醒", null, true,
				R.layout.setting_function_switch_item_layout_new_style));
		items.add(new CheckSwitchItem(this, "send_sms_voice_switch_tip", "发送短信声音提醒", null,
				true, R.layout.setting_function_switch_item_layout_new_style));
		return items;
	}

	@Override
	protected Pair<View, LinearLayout.LayoutParams> createSeparator(Context context) {
		View separator = ViewBuilder.inflate(context,
				R.layout.seperator_line_layout_new_style);
		LinearLayout.LayoutParams separatorLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		separatorLayoutParam.rightMargin = DensityUtil.dpToPx(
				FunctionSmsNotifySwitchActivity.this, 16);
		separatorLayoutParam.leftMargin = DensityUtil.dpToPx(
				FunctionSmsNotifySwitchActivity.this, 16);

		return new Pair<View, LinearLayout.LayoutParams>(separator, separatorLayoutParam);
	}
}
