/*
 * Shows call settings as a SettingAdapter list of switch rows and two entry rows. Each switch
 * listener reads the switch's checked state after the click and writes it to SharedPrefs under the
 * key the row was created with, sometimes showing a hint dialog or counting a pingback. The
 * polite-reject entry opens ConfirmDialogCommon with four reply options. The chosen name comes
 * back to onActivityResult, which sets a RefuseCallSetting mode, dials a forwarding plan through
 * PhoneCallHelper, stores the name, and may schedule a forwarding status dial 3000 ms later.
 */
package com.evrovan.valdatra.app.settingnewstyle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.blocked.call.BlockCallByTagActivity;
import com.evrovan.valdatra.app.phone.PhoneCallHelper;
import com.evrovan.valdatra.app.setting.RefuseCallSetting;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.SlgSwitchView2;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.app.util.TaskExecutor;

public class SettingCallActivity extends BaseActivity {
	private ValdatraActionBar actionBar;
	private ListView listView;
	private SettingAdapter adapter;
	/**
	 * Options for the polite-reject picker: busy tone, number not in service, powered off,
	 * suspended. onActivityResult matches the returned name against these indexes, so the order
	 * matters.
	 */
	private final static String[] operatorNames = new String[] {
		"返回忙音", "返回空号", "返回已关机", "返回已停机"
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_call_layout);
		actionBar = (ValdatraActionBar) findViewById(R.id.action_bar);
		actionBar.bindActivity(null, this);
		listView = (ListView) findViewById(R.id.call_setting_list);

		adapter = new SettingAdapter();
		adapter.setData(new SettingItem[] {
				SettingItem.createSwitch("自动拦截无号码电话", null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 无号码列表
						boolean needBlock = ((SlgSwitchView2) v).isChecked();
						// Turning this on also shows the call-state permission hint; both branches
						// write the key the row was created with.
						if (needBlock){
							showAuthorizationHint();
							SharedPrefs.getInstance().putBoolean("be_block_null_phone_new_key", true);
						}
						else {
							SharedPrefs.getInstance().putBoolean("be_block_null_phone_new_key", false);
						}
					}
				}, "be_block_null_phone_new_key", false),

				SettingItem.createSwitch("未接来电提示", null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 未接来电提示
						boolean needHint = ((SlgSwitchView2) v).isChecked();
						if (needHint) {
							SharedPrefs.getInstance().putBoolean("show_missed_call_dialog", true);
						}
						else {
							// Only turning this off counts the pingback.
							PingbackService.getInst().increamentPingBackCount("MA");
							SharedPrefs.getInstance().putBoolean("show_missed_call_dialog", false);
						}
					}
				}, "show_missed_call_dialog", true),

				SettingItem.createSwitch("标记陌生号码提示窗", null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 标记陌生号码悬窗
						boolean needBlock = ((SlgSwitchView2) v).isChecked();
						// The checked state is stored as is; a pingback is counted only when it is
						// turned off.
						SharedPrefs.getInstance().putBoolean("mark_stranger_switch", needBlock);
						if (!needBlock) {
							PingbackService.getInst().increamentPingBackCount(
									"MINI_CL");
						}
					}
				}, "mark_stranger_switch", true),

				SettingItem.createSwitch("语音播报来电身份", null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean needBlock = ((SlgSwitchView2) v).isChecked();
						if (needBlock) {
							// Enabling shows an auto-dismissing hint and counts one pingback;
							// disabling counts a different one.
							showPlayAudioHint();
							PingbackService.getInst().increamentPingBackCount("broadc_use");
							SharedPrefs.getInstance().putBoolean(
									"be_play_mark_audio", true);
						}
						else {
							PingbackService.getInst().increamentPingBackCount("ADC");
							SharedPrefs.getInstance().putBoolean(
									"be_play_mark_audio", false);
						}
					}
				}, "be_play_mark_audio", false),
					
				SettingItem.createEntry("按标签名称拦截来电",
							"", "KEY_SETTING_BLOCK_CALL_BY_TAG"),
							
				SettingItem.createEntry("礼貌拒接", "返回忙音",
							"KEY_SETTING_REFRUSE_CALL_INFO"),
							
				SettingItem.createSwitch("去电智能服务提醒", null, new View.OnClickListener() {
									
					@Override
					public void onClick(View v) {
						// Stores the switch state under the same key passed to createSwitch.
						boolean needBlock = ((SlgSwitchView2) v).isChecked();
						if (!needBlock) {
							SharedPrefs.getInstance().putBoolean(
									"EXPANDED_RECOMMEND_NUMBER_CHECKED",
									false);
						}
						else {
							SharedPrefs.getInstance().putBoolean(
									"EXPANDED_RECOMMEND_NUMBER_CHECKED",
									true);
						}
					}
				}, "EXPANDED_RECOMMEND_NUMBER_CHECKED", true)
		});

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SettingItem item = adapter.getItem(position);
				// Clicks are routed by item key. Items with no key are ignored, and only the two
				// entry keys below act.
				if (item == null || item.getKey() == null) {
					return;
				}
				if (item.getKey().equals("KEY_SETTING_REFRUSE_CALL_INFO")) {
						Intent intent = new Intent(SettingCallActivity.this, ConfirmDialogCommon.class);
						intent.putExtra("key_title", "礼貌拒接");
						intent.putExtra("key_sub_title", "黑名单号码和拒接来电会收到返回音");
						// The dialog receives the option array and returns the choice as
						// key_operator_result_name.
						intent.putExtra("key_operator_list_name_array", operatorNames);
						startActivityForResult(intent, SHORTCUT_INTENT_REQUEST_CODE);
				} else if(item.getKey().equals("KEY_SETTING_BLOCK_CALL_BY_TAG")) {
					openBlockCallByTag();
				}
			}

		});
	}
	
	private void openBlockCallByTag() {
		PingbackService.getInst().increamentPingBackCount("BL_BL");
		startActivity(new Intent(this, BlockCallByTagActivity.class));
	}
	
	/**
	 * Request code for the polite-reject picker result.
	 */
	private static final int SHORTCUT_INTENT_REQUEST_CODE = 666;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only data is checked, not resultCode, so any returned non-empty name is applied.
		if (data != null) {
			switch (requestCode) {
			case SHORTCUT_INTENT_REQUEST_CODE:
				String resultName = data.getStringExtra("key_operator_result_name");
				if (!TextUtils.isEmpty(resultName)) {
					// hintKind is 11 for busy tone, stays 10 for the other matched options, and
					// becomes 0 when nothing matches. For example, returning the not-in-service
					// option sets mode 1, dials plan B and keeps 10.
					int hintKind = 10;
					if (operatorNames[0].equalsIgnoreCase(resultName)) {
						RefuseCallSetting.getInstance().setRefuseMode(0);
						hintKind = 11;
						PhoneCallHelper.dialForwardingPlanA(SettingCallActivity.this);
					} else if (operatorNames[1].equalsIgnoreCase(resultName)) {
						RefuseCallSetting.getInstance().setRefuseMode(1);
						PhoneCallHelper.dialForwardingPlanB(SettingCallActivity.this);
					} else if (operatorNames[3].equalsIgnoreCase(resultName)) {
						// Index 3 is tested before index 2. Index 3 gives mode 2 with plan D;
						// index 2 gives mode 3 with plan C.
						RefuseCallSetting.getInstance().setRefuseMode(2);
						PhoneCallHelper.dialForwardingPlanD(SettingCallActivity.this);
					} else if (operatorNames[2].equalsIgnoreCase(resultName)) {
						RefuseCallSetting.getInstance().setRefuseMode(3);
						PhoneCallHelper.dialForwardingPlanC(SettingCallActivity.this);
					} else {
						hintKind = 0;
					}
					// The name is saved under the same key as the entry row even when it matched
					// no option, and the list is then refreshed.
					showResultDelayed(hintKind);
					SharedPrefs.getInstance().putString("KEY_SETTING_REFRUSE_CALL_INFO", resultName);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	/**
	 * Both 10 and 11 schedule the same dialForwardingStatus call 3000 ms later on TaskExecutor; 0
	 * schedules nothing. The runnable holds this activity until it runs.
	 */
	private void showResultDelayed(final int hintKind) {
		if (hintKind == 11) {
			final Context activity = this;
			TaskExecutor.getInstance().postDelayed(new Runnable() {

				@Override
				public void run() {
					PhoneCallHelper.dialForwardingStatus(activity);
				}
				
			}, 3000);
		} else if (hintKind == 10) {
			final Context activity = this;
			TaskExecutor.getInstance().postDelayed(new Runnable() {

				@Override
				public void run() {
					PhoneCallHelper.dialForwardingStatus(activity);
				}
				
			}, 3000);
		}
	}
	
	private void showPlayAudioHint() {
		// Opens ConfirmDialogCommon as a titled message with its buttons hidden and auto-dismiss
		// set to 3000 ms; no result is requested.
		Intent intent = new Intent(this, ConfirmDialogCommon.class);
		intent.putExtra("key_title", this.getResources().getString(R.string.hint_title));
		intent.putExtra("key_message", this.getResources().getString(R.string.play_audio_guid));
		intent.putExtra("key_title_message_spliter", true);
		intent.putExtra("key_hide_button", true);
		intent.putExtra("key_control_auto_dissmiss_time", 3000);
		startActivity(intent);
	}
	
	private void showAuthorizationHint() {
		// Same dialog setup as showPlayAudioHint, with a fixed permission message.
		Intent intent = new Intent(this, ConfirmDialogCommon.class);
		intent.putExtra("key_title", "提示");
		intent.putExtra("key_message", "此功能需要获取手机通话状态，请确认已在手机设置或安全软件中为拨号助手授权");
		intent.putExtra("key_title_message_spliter", true);
		intent.putExtra("key_hide_button", true);
		intent.putExtra("key_control_auto_dissmiss_time", 3000);
		startActivity(intent);
	}
}
