/*
 * Spam-blocking screen. On KitKat or later it first records whether this app is the default SMS
 * app. It adds two check rows, one for blocking and one for the block tip, plus a row that opens
 * the keyword screen. A last row joins or leaves the user experience plan, starting from
 * ConsentManager's current state. The click listeners read the stored value and count pingbacks.
 */
package com.evrovan.valdatra.app.setting.function;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.setting.SMSKeywordActivity;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.ui.widget.ViewBuilder;
import com.evrovan.valdatra.app.userplan.ConsentManager;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.message.DefaultSmsHelper;
import com.evrovan.valdatra.message.presentation.basic.ActionBar;

import java.util.ArrayList;

public class FunctionSpamSmsSwitchActivity extends FunctionSwitchActivity {
	private ActionBar actionBar;

	@Override
	protected void prepareLayout() {

	}

	protected int separatorWeight = 1;
	protected int separatorLayoutId = R.layout.seperator_line_layout_new_style;

	@Override
	protected Pair<View, LinearLayout.LayoutParams> createSeparator(Context context) {
		View separator = ViewBuilder.inflate(context,
				R.layout.seperator_line_layout_new_style);
		LinearLayout.LayoutParams separatorLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		separatorLayoutParam.rightMargin = DensityUtil.dpToPx(
				FunctionSpamSmsSwitchActivity.this, 16);
		separatorLayoutParam.leftMargin = DensityUtil.dpToPx(
				FunctionSpamSmsSwitchActivity.this, 16);

		return new Pair<View, LinearLayout.LayoutParams>(separator, separatorLayoutParam);
	}

	@Override
	protected ArrayList<FunctionItem> createItems() {
		// Stores the current default-app status under the proxy key each time the screen is built.
		if (ServiceLocator.getInstance().getSystemInfo().isKitKatOrLater()) {
			SharedPrefs.getInstance().putBoolean("smsreceiver_block_switch_tip_proxy",
					DefaultSmsHelper.isDefaultSmsApp());
		}
		

		findViewById(R.id.slg_title).setVisibility(View.GONE);
		actionBar = (ActionBar) findViewById(R.id.setting_action_bar);
		actionBar.setVisibility(View.VISIBLE);
		actionBar.setTitle("垃圾短信拦截");
		actionBar.showTitleDetail();
		actionBar.backClickedAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionBar.hideMoreButton();

		items = new ArrayList<FunctionItem>();
		items.add(new CheckSwitchItem(this, "smsreceiver_block_switch", "开启拦截",
				null, true, R.layout.setting_function_switch_item_layout_new_style,new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Reads the stored value when clicked, defaulting to true if unset, and
						// counts a pingback only when it reads false, meaning blocking is off.
						boolean isChecked = SharedPrefs.getInstance().getBoolean("smsreceiver_block_switch", true);
						if(!isChecked){
							PingbackService.getInst().increamentPingBackCount("AJM");
						}
						
					}
				},1));
		// 增加拦截提示项
		items.add(new CheckSwitchItem(this, "smsreceiver_block_switch_tip",
				getResources().getString(R.string.sms_block_switch_tip), null,
				true, R.layout.setting_function_switch_item_layout_new_style,new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Same as the row above but for the tip key: a pingback is counted only
						// when the stored value reads false.
						boolean isChecked = SharedPrefs.getInstance().getBoolean("smsreceiver_block_switch_tip", true);
						if(!isChecked){
							PingbackService.getInst().increamentPingBackCount("AJN");
						}
					}
				},1));

		// Opens the keyword screen; it has no callback, and its description comes from string
		// resources.
		SwitchItem smsKeywordItem = new SwitchItem(
				this,
				null,
				getResources().getString(R.string.sms_keyword),
				getResources().getString(R.string.function_switch_key_word_desc),
				null, new Intent(this, SMSKeywordActivity.class),
				0,
				R.layout.setting_function_switch_item_layout_new_style,
				R.drawable.setting_arrow_icon);
		items.add(smsKeywordItem);
		
		// The starting state comes from ConsentManager, not from a fixed value.
		items.add(new PlanSwitchItem(this, "setting_user_plan_v4",
		"参与用户体验计划",
		"上传少量数据，帮你更准确的拦截垃圾短信",
		ConsentManager.getInstance().isUserPlanEnabled(), R.layout.setting_function_switch_item_layout_new_style,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Defaults to false when unset; one pingback is counted when on and a different
				// one when off.
				boolean checked = SharedPrefs.getInstance().getBoolean("setting_user_plan_v4", false);
				if(checked){
					PingbackService.getInst().increamentPingBackCount("UT");
				}else{
					PingbackService.getInst().increamentPingBackCount("offup");
				}
			}
		},1));


		return items;
	}
}
