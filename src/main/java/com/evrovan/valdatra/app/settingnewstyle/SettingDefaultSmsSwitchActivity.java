/*
 * Offers one switch to make this app the default SMS app or hand that role back, plus a tip row
 * explaining why. Tapping the switch undoes its own flip and launches DefaultSmsHelper's change
 * intent. onActivityResult then checks the real default state and flips the switch only if the
 * role changed as requested.
 */
package com.evrovan.valdatra.app.settingnewstyle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.SlgSwitchView2;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.message.DefaultSmsHelper;

import java.util.ArrayList;

public class SettingDefaultSmsSwitchActivity extends BaseActivity {
	
	private ValdatraActionBar actionBar;
	private FrameLayout container;
	private ListView listView;
	private SettingAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_newstyle_layout);
		actionBar = (ValdatraActionBar) findViewById(R.id.setting_action_bar);
		actionBar.setTitle("使用短信设置");
		container = (FrameLayout) findViewById(R.id.main);
		listView = (ListView) findViewById(R.id.setting_list);
		 
		actionBar.bindActivity(container, this);
		
		adapter = new SettingAdapter();
		ArrayList<SettingItem> items = new ArrayList<SettingItem>();
		addItems(items);
		adapter.setData(items);
		listView.setAdapter(adapter);
		listView.setDivider(null);
	}
	
	private void addItems(ArrayList<SettingItem> items) {
		// The switch's initial state is read once, when the list is built.
		boolean defaultSmsSwitchStatus = DefaultSmsHelper.isDefaultSmsApp();
		items.add(SettingItem.createSwitch("设置为默认短信", null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = ((SlgSwitchView2) v).isChecked();
				String packageName = null;
				((SlgSwitchView2) v).setCheckedSilently(!isChecked, true);
				// If this app is already the default, the target is another installed SMS app,
				// which gives up the role; otherwise it is this app's own package. An empty name
				// launches nothing.
				if (DefaultSmsHelper.isDefaultSmsApp()) {
					packageName = DefaultSmsHelper.findInstalledSmsApp();
				} else {
					packageName = DefaultSmsHelper.ownPackage;
				}
				if(!TextUtils.isEmpty(packageName)) {
					startActivityForResult(DefaultSmsHelper.createDefaultIntent(
							packageName),
							DefaultSmsHelper.isDefaultSmsApp() ? 101 : 100);
				}
				
			}
		}, "smsreceiver_block_switch_tip_proxy", defaultSmsSwitchStatus));
		items.add(SettingItem.createTip("因安卓4.4系统限制，须将拨号助手短信设置为默认短信应用才能使用垃圾短信拦截功能。"));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch flips the switch only if the role actually changed as asked. For example,
		// request 100 with this app now the default flips the switch and counts "AIM"; a declined
		// prompt leaves the switch unchanged.
		if (100 == requestCode) {
			if (DefaultSmsHelper.isDefaultSmsApp()) {
				refreshSwitch();
				PingbackService.getInst().increamentPingBackCount("AIM");
			}
		} else if (101 == requestCode) {
			if (!DefaultSmsHelper.isDefaultSmsApp()) {
				refreshSwitch();
				PingbackService.getInst().increamentPingBackCount("AIL");
			}
		}
	}


	private void refreshSwitch() {
		// Takes the first visible child of the list as the switch view itself and inverts whatever
		// state it shows.
		View viewBlockSwitch = listView.getChildAt(0);
		boolean isChecked = !((SlgSwitchView2) viewBlockSwitch).isChecked();
		((SlgSwitchView2) viewBlockSwitch).setCheckedSilently(isChecked, true);
	}
}
