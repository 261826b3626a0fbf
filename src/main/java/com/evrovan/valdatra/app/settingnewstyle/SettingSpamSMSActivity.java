/*
 * Spam SMS settings screen that reuses the settings list layout and adapter. Three switches each
 * save their checked state as a boolean under the same key as their item, and a fourth row opens
 * the keyword list. Taps go through the same action-then-key flow as the SMS settings screen, but
 * dispatchSettingKey here does nothing.
 */
package com.evrovan.valdatra.app.settingnewstyle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.setting.SMSKeywordActivity;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.SlgSwitchView2;
import com.evrovan.valdatra.app.util.SharedPrefs;

import java.util.ArrayList;

public class SettingSpamSMSActivity extends BaseActivity {
	
	private ValdatraActionBar actionBar;
	private FrameLayout container;
	private ListView listView;
	private SettingAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_newstyle_layout);
		
		actionBar = (ValdatraActionBar) findViewById(R.id.setting_action_bar);
		actionBar.setTitle("垃圾短信设置");
		container = (FrameLayout) findViewById(R.id.main);
		listView = (ListView) findViewById(R.id.setting_list);
		actionBar.bindActivity(container, this);
		adapter = new SettingAdapter();
		ArrayList<SettingItem> settingList = new ArrayList<SettingItem>();
		populateItems(settingList);
		adapter.setData(settingList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	private void populateItems(ArrayList<SettingItem> settingList) {
		
		settingList.add(SettingItem.createSwitch("开启垃圾短信拦截",
				null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean userCheckedItem = ((SlgSwitchView2) v).isChecked();
						// Saves the new checked state under the item's key, so the stored value
						// always matches the switch.
						if (!userCheckedItem) {
							SharedPrefs.getInstance().putBoolean("smsreceiver_block_switch", false);
						}else{
							SharedPrefs.getInstance().putBoolean("smsreceiver_block_switch", true);
						}
					}
				}, "smsreceiver_block_switch", true));
		
		settingList.add(SettingItem.createSwitch("增加拦截强度",
				"增加广告推销短信拦截", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean userCheckedItem = ((SlgSwitchView2) v).isChecked();
						if (!userCheckedItem) {
							SharedPrefs.getInstance().putBoolean("smsreceiver_block_switch_ex", false);
						}else{
							SharedPrefs.getInstance().putBoolean("smsreceiver_block_switch_ex", true);
						}
					}
				}, "smsreceiver_block_switch_ex", true));
		
		settingList.add(SettingItem.createSwitch("接受垃圾短信拦截通知",
				null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean userCheckedItem = ((SlgSwitchView2) v).isChecked();
						if (!userCheckedItem) {
							SharedPrefs.getInstance().putBoolean("smsreceiver_block_switch_tip", false);
						}else{
							SharedPrefs.getInstance().putBoolean("smsreceiver_block_switch_tip", true);
						}
					}
				}, "smsreceiver_block_switch_tip", true));
		
		// Row with an action and no key; onItemClick runs its action, which opens the keyword
		// screen.
		settingList.add(SettingItem.createAction("短信拦截关键词","陌生人发送的短信出现设置关键词将被拦截", new SettingAction() {
			
			@Override
			public void execute() {
				Intent intent = new Intent(SettingSpamSMSActivity.this, SMSKeywordActivity.class);
				startActivity(intent);
			}
		}));
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parentView, View childView,
				int position, long id) {
			SettingItem item = adapter.getItem(position);

			if (item != null) {

				// An item with an action is marked clicked and the list is redrawn before the
				// action runs.
				if (item.getAction() != null) {
					item.onClicked();
					adapter.notifyDataSetChanged();
					item.getAction().execute();
				}

				if (item.getKey() != null) {
					dispatchSettingKey(item.getKey());
				}
			}
		}

	};
	
	/**
	 * Key dispatch does nothing on this screen; its rows act only through their switches or their
	 * action.
	 */
	protected void dispatchSettingKey(String settingKey) {}
}
