/*
 * Shows a list of three on/off settings: hang up on fraud calls, delete fraud SMS, and extra-large
 * font in the incoming-call float window. Each switch's click handler writes the switch's checked
 * state to SharedPrefs under a fixed key. It then logs that state as "on" or "off" through
 * PingbackService. The key given to createSwitch is the same one its handler writes.
 */
package com.evrovan.valdatra.app.settingnewstyle;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.SlgSwitchView2;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;

public class SettingOldManCaringActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// onCreate increments this counter each time it runs, which also includes an activity
		// recreated by the system.
		PingbackService.getInst().increamentPingBackCount(
				"OPEN_GAMS");
		setContentView(R.layout.setting_oldmancaring_layout);
		settingList = (ListView) findViewById(R.id.oldman_setting_list);
		actionBar = (ValdatraActionBar) findViewById(R.id.action_bar);
		actionBar.bindActivity(null, this);
		switchAdapter = new SettingAdapter();
		// 这个数组，用于描述Item的显示，选择改变监听，和设置前保存哪种状态实例。
		switchAdapter.setData(new SettingItem[] {
				SettingItem.createSwitch("诈骗电话自动挂断", null, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener casts the clicked view to SlgSwitchView2, so it must only
						// be attached to that switch type.
						SlgSwitchView2 sV = (SlgSwitchView2) v;
						boolean bChecked = sV.isChecked();
						SharedPrefs.getInstance()
								.putBoolean("switch_zhapian_auto_hangoff",
										bChecked);

						PingbackService.getInst().addPingBackContent(
								"SWITCH_ZPDHZDGD",
								bChecked ? "on"
										: "off",
								false);
					}

				}, "switch_zhapian_auto_hangoff", false),

				SettingItem.createSwitch("诈骗短信自动删除", null, new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean bChecked = ((SlgSwitchView2) v).isChecked();
						SharedPrefs.getInstance()
								.putBoolean("switch_zhapian_auto_delete",
										bChecked);

						PingbackService.getInst().addPingBackContent(
								"SWITCH_ZPDXZDSC",
								bChecked ? "on"
										: "off",
								false);
					}
				}, "switch_zhapian_auto_delete", false),

				SettingItem.createSwitch("来电悬浮窗超大字体", null,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								boolean bChecked = ((SlgSwitchView2) v).isChecked();
								SharedPrefs.getInstance().putBoolean(
										"switch_super_big_fonts",
										bChecked);
								PingbackService.getInst().addPingBackContent(
										"SWITCH_LDXFCCDZT",
										bChecked ? "on"
												: "off",
										false);
							}
						}, "switch_super_big_fonts",
						false) });
		// The adapter must hold its data before it is set on the list. Its items are fixed in this
		// array, in display order.
		settingList.setAdapter(switchAdapter);
	}

	private ListView settingList;
	private ValdatraActionBar actionBar;
	private SettingAdapter switchAdapter;
}
