/*
 * Settings screen with a single check row that asks the system to change the default SMS app. On
 * KitKat or later it first stores whether this app is the default, so the row can reflect it. A
 * click requests the default for this package (request code 100), or hands it to another installed
 * SMS app (101). onActivityResult re-checks the real status and only then refreshes the row and
 * counts a pingback. clickCount allows one launch per resume.
 */
package com.evrovan.valdatra.app.setting.function;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.ViewBuilder;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.message.DefaultSmsHelper;

import java.util.ArrayList;

public class FunctionDefaultSmsSwitchActivity extends FunctionSwitchActivity {
	private ValdatraActionBar actionBar;

	@Override
	protected void prepareLayout() {

	}

	/**
	 * Counts clicks since the last onResume, so repeated taps can't start several system dialogs.
	 */
	private int clickCount = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// Reset on every resume, including the return from the system dialog, so the row can be
		// tapped again.
		clickCount = 0;
	}

	private CheckSwitchItem defaultSmsItem;

	@Override
	protected ArrayList<FunctionItem> createItems() {
		// Writes the current default-app status under the same key the check row is built with,
		// before that row is created.
		if (ServiceLocator.getInstance().getSystemInfo().isKitKatOrLater()) {
			SharedPrefs.getInstance().putBoolean("smsreceiver_block_switch_tip_proxy",
					DefaultSmsHelper.isDefaultSmsApp());
		}

		// The base layout's title is hidden; the action bar below shows the title instead.
		findViewById(R.id.slg_title).setVisibility(View.GONE);
		actionBar = (ValdatraActionBar) findViewById(R.id.setting_valdatra_action_bar);
		actionBar.setTitle("使用短信设置");
		actionBar.setVisibility(View.VISIBLE);
		actionBar.bindActivity(null, this);

		items = new ArrayList<FunctionItem>();
		defaultSmsItem = new CheckSwitchItem(this,
				"smsreceiver_block_switch_tip_proxy", "设为系统默认短信",
				"因安卓4.4系统限制，须将号码通短信设置为默认短信应用才能使用垃圾短信拦截功能", false,
				R.layout.setting_function_switch_item_layout_new_style,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Post-increment: the first click sees 0 and goes on, while later clicks
						// see 1 or more and are ignored until onResume.
						if (clickCount++ <= 0) {
							String packageName;
							if (DefaultSmsHelper.isDefaultSmsApp()) {
								// 从默认应用变成切换应用
								packageName = DefaultSmsHelper.findInstalledSmsApp();
							} else {
								// 从非默认应用变成默认应用
								packageName = DefaultSmsHelper.ownPackage;
							}
							// With no package name nothing is launched, yet clickCount stays
							// raised until the next resume.
							if (!TextUtils.isEmpty(packageName)) {
								Intent intent = DefaultSmsHelper
										.createDefaultIntent(packageName);
								// 100 means asking to become the default and 101 means giving it
								// up; onActivityResult checks the outcome by these codes.
								int code = 100;
								if (DefaultSmsHelper.isDefaultSmsApp()) {
									code = 101;
								} else {
									code = 100;
								}
								startActivityForResult(intent, code);
							}
						}
					}
				}, 0);
		items.add(defaultSmsItem);
		return items;
	}

	@Override
	protected Pair<View, LinearLayout.LayoutParams> createSeparator(Context context) {
		View separator = ViewBuilder.inflate(context,
				R.layout.seperator_line_layout_new_style);
		LinearLayout.LayoutParams separatorLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		separatorLayoutParam.rightMargin = DensityUtil.dpToPx(
				FunctionDefaultSmsSwitchActivity.this, 16);
		separatorLayoutParam.leftMargin = DensityUtil.dpToPx(
				FunctionDefaultSmsSwitchActivity.this, 16);

		return new Pair<View, LinearLayout.LayoutParams>(separator, separatorLayoutParam);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not read; success is judged by querying the default status again.
		super.onActivityResult(requestCode, resultCode, data);

		if (100 == requestCode) {
			// For code 100 the row is refreshed only if the app really became the default.
			if (DefaultSmsHelper.isDefaultSmsApp()) {
				if (null != defaultSmsItem) {
					CheckSwitchItem.CheckSwitchItemView itemView = (CheckSwitchItem.CheckSwitchItemView) defaultSmsItem
							.createView();
					itemView.refreshCheckState();
					PingbackService.getInst().increamentPingBackCount("AIM");
				}
			}

		} else if (101 == requestCode) {
			// For code 101 the row is refreshed only if the app really stopped being the default.
			if (!DefaultSmsHelper.isDefaultSmsApp()) {
				if (null != defaultSmsItem) {
					CheckSwitchItem.CheckSwitchItemView itemView = (CheckSwitchItem.CheckSwitchItemView) defaultSmsItem
							.createView();
					itemView.refreshCheckState();
					PingbackService.getInst().increamentPingBackCount("AIL");
				}
			}
		}
	}

}
