/*
 * SMS settings screen that builds a list of switch, entry and divider rows once in onCreate and
 * routes taps through itemClickListener. Each tap either runs an item's action or passes its key
 * to dispatchSettingKey, which opens sub-screens, the ringtone picker or a confirm dialog. Results
 * come back through onActivityResult: request 100 installs the desktop shortcut and request 101
 * stores the picked ringtone. Where the environment supports a default SMS app, one entry opens
 * the switch screen, and its label is refreshed on resume. Otherwise two switches enable or
 * disable placeholder activities so that the system's SMS view and send intents resolve to this
 * package. The two flags for that state are shared between the switch listeners and the click
 * methods.
 */
package com.evrovan.valdatra.app.settingnewstyle;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.startup.ShortcutInstaller;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.SlgSwitchView2;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.message.DefaultSmsHelper;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.report.KpiManager;
import com.dramelix.telephony.SmsUtils;
import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.ui.MockupSendingSmsActivity;
import com.dramelix.ui.MockupSmsActivity;
import com.dramelix.util.DeviceInfo2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SettingSmsAcitvity extends BaseActivity {

	private ValdatraActionBar actionBar;
	private FrameLayout container;
	private ListView listView;
	private SettingAdapter adapter;
	/**
	 * Set only when the default-SMS-app entry is added; onResume treats null as nothing to
	 * refresh.
	 */
	private SettingItem startUpItem;
	/**
	 * Whether the SMS view intent resolves to this package. It is read at creation and updated by
	 * clickDefaultSmsBrowser, so later toggles are compared against the last state applied.
	 */
	private boolean defaultBrowserOn;
	/**
	 * Same as defaultBrowserOn, but for the send intent and updated by clickDefaultSmsSender.
	 */
	private boolean defaultSenderOn;
	private AppInfo smsPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_newstyle_layout);
		smsPrefs = AppInfo.getInstance(this);
		// Both flags must be read before populateItems runs, because they become the initial
		// states of the two default switches.
		defaultBrowserOn = isDefaultSmsBrowser();
		defaultSenderOn = isDefaultSmsSender();

		actionBar = (ValdatraActionBar) findViewById(R.id.setting_action_bar);
		actionBar.setTitle("短信设置");
		container = (FrameLayout) findViewById(R.id.main);
		listView = (ListView) findViewById(R.id.setting_list);
		actionBar.bindActivity(container, this);
		// Back in the action bar closes the screen with the same slide animation as the hardware
		// back key in onKeyDown.
		actionBar.setBackAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingSmsAcitvity.this.finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
		adapter = new SettingAdapter();
		ArrayList<SettingItem> settingList = new ArrayList<SettingItem>();
		// Rows are built once here; later changes only update existing items and call
		// notifyDataSetChanged.
		populateItems(settingList);
		adapter.setData(settingList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The default-app state can change while the switch screen is open, so the label is
		// recomputed on return; below KitKat the label stays as it was built.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			if (startUpItem != null) {
				startUpItem.setTitle(getSwitchLabel());
				adapter.notifyDataSetChanged();
			}
		}
	}

	private String getSwitchLabel() {

		// The label offers to stop using the app when it is already the default SMS app, and
		// offers to use it otherwise.
		return DefaultSmsHelper.isDefaultSmsApp() ? "停用号码通短信" : "使用号码通短信";

	}

	private void populateItems(ArrayList<SettingItem> settingList) {
		// Exactly one of two layouts is built: a single entry that opens the system-level switch
		// screen, or two switches that manage the placeholder activities directly, followed by a
		// divider.
		if (ServiceLocator.getInstance().getEnvironment().supportsDefaultSmsApp()) {
			startUpItem = SettingItem.createEntry(getSwitchLabel(), "", "start_up_hmt_sms");
			settingList.add(startUpItem);
		} else {
			settingList.add(SettingItem.createSwitch("默认查看短信", null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The switch view already holds its new checked state. It is saved
							// first, and the default-app change runs only when it differs from the
							// state last applied, so a click that changes nothing does nothing
							// more.
							boolean userCheckedItem = ((SlgSwitchView2) v)
									.isChecked();
							SharedPrefs.getInstance().putBoolean("default_sms_browser",
									userCheckedItem);
							if (userCheckedItem != defaultBrowserOn) {
								clickDefaultSmsBrowser(userCheckedItem);
							}
						}
					}, "default_sms_browser", defaultBrowserOn));
			settingList.add(SettingItem.createSwitch("默认发送短息", null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean userCheckedItem = ((SlgSwitchView2) v).isChecked();
					SharedPrefs.getInstance().putBoolean("default_sms_sender", userCheckedItem);
					if (userCheckedItem != defaultSenderOn) {
						clickDefaultSmsSender(userCheckedItem);
					}
				}
			}, "default_sms_sender", defaultSenderOn));
			settingList.add(SettingItem.createDivider());
		}

		// Key comes from string resources and is captured for the listener, so the stored
		// preference and the item key stay the same.
		final String statusBarKey = getString(R.string.settingPref_msgStatusBarNotificationSwitcher);
		settingList.add(SettingItem.createSwitch("在“通知栏”中显示新短信", null,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean userCheckedItem = ((SlgSwitchView2) v).isChecked();
						// This switch writes its state to both the app info settings and the
						// shared preferences.
						smsPrefs.setStatusBarNotificationOn(userCheckedItem);
						SharedPrefs.getInstance().putBoolean(statusBarKey, userCheckedItem);
						// The pingback counter is bumped only when the user turns the switch off.
						if (!userCheckedItem) {
							PingbackService.getInst().increamentPingBackCount(
									"MSG_bomb-12");
						}
					}
				}, statusBarKey, true));
		
		final String promptKey = getString(R.string.settingPref_msgStatusBarPromptSwitcher);
		settingList.add(SettingItem.createSwitch("新短信弹窗提醒", null,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean userCheckedItem = ((SlgSwitchView2) v).isChecked();
						SharedPrefs.getInstance().putBoolean(promptKey, userCheckedItem);
						if (!userCheckedItem) {
							PingbackService.getInst().increamentPingBackCount(
									"MSG_bomb-13");
						}
					}
				}, promptKey, true));


		// The ringtone name is computed only once, when the row is built.
		settingList.add(SettingItem.createEntry("自定义短信铃声", getRingtoneName(),
				"diy_sms_bell"));
		settingList.add(SettingItem.createEntry("垃圾短信设置", "", "spam_setting"));
		settingList
				.add(SettingItem.createEntry("创建桌面快捷图标", "", "creat_short_cut_sms"));
	}

	/**
	 * Resolves the name to show for the SMS ringtone. If a ringtone is enabled and its stored URI
	 * is valid, the stored name is used. If it is enabled but the URI is invalid, the system
	 * default notification URI is resolved and saved in its place. If no ringtone is enabled, the
	 * device's current notification sound is named and nothing is saved.
	 */
	private String getRingtoneName() {
		SmsDatabaseHelper.MsgRingInfo info = SmsDatabaseHelper
				.getDefaultInstance().getRingtone();
		String ringName = "";
		Uri defaultUri;
		if (info.ringEnabled) {
			if (SmsUtils.isValidRingUri(info.ringUri, ServiceLocator.getInstance().getContext())) {
				ringName = info.ringName;
			} else {
				defaultUri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				ringName = getRingtoneTitle(defaultUri);
				SmsDatabaseHelper.getDefaultInstance().saveRingtone(0, 0,
						defaultUri.toString(), ringName);
			}
		} else {
			defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_NOTIFICATION);
			ringName = getRingtoneTitle(defaultUri);
		}
		return ringName;
	}

	private String getRingtoneTitle(Uri uri) {
		String title = "";
		if (uri == null) {
			return title;
		}

		String str_id = "";
		// 0 means match by row id and 1 means match by title; only a file URI switches to title
		// matching.
		int tryType = 0;
		if (uri.getScheme().equals("content")) {
			str_id = uri.toString().substring(
					uri.toString().lastIndexOf("/") + 1);
		} else if (uri.getScheme().equals("file")) {
			tryType = 1;
			String fileName = uri.toString().substring(
					uri.toString().lastIndexOf("/") + 1);
			// A file name with no dot is used whole as the title to match.
			str_id = fileName.lastIndexOf(".") >= 0
					? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
		}

		RingtoneManager ringtoneMgr = new RingtoneManager(this);
		ringtoneMgr.setType(RingtoneManager.TYPE_NOTIFICATION);
		try {
			Cursor alarmsCursor = ringtoneMgr.getCursor();
			if (alarmsCursor.moveToFirst()) {
				while (!alarmsCursor.isAfterLast()) {
					// Columns 0, 1 and 2 of the ringtone manager cursor are its id, title and base
					// URI columns; the saved path joins the base URI and the id.
					String _path = alarmsCursor.getString(2);
					title = alarmsCursor.getString(1);
					String _id = alarmsCursor.getString(0);
					String path = _path + "/" + _id;
					if (tryType == 0) {
						if (_id.equals(str_id)) {
							return title;
						}
					} else if (tryType == 1) {
						// Title matching ignores case in this list but is exact in the media table
						// below.
						if (title.equalsIgnoreCase(str_id)) {
							SmsDatabaseHelper.getDefaultInstance().saveRingtone(
									0, 0, path, title);
							return title;
						}
					}
					alarmsCursor.moveToNext();
				}
			}

			// Falls back to all external audio, because a picked sound may not be listed as a
			// notification ringtone.
			Cursor cursor = this.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
					null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					int id = cursor.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
					String _id = id + "";
					title = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
					String _path = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					String path = _path + "/" + _id;
					if (tryType == 0) {
						if (_id.equals(str_id)) {
							return title;
						}
					} else if (tryType == 1) {
						if (title.equals(str_id)) {
							SmsDatabaseHelper.getDefaultInstance().saveRingtone(
									0, 0, path, title);
							return title;
						}
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			return "";
		}

		// No match in either table also yields an empty title, even though title was overwritten
		// during the scans.
		return "";
	}

	/**
	 * Handles taps on rows. An item with an action is marked clicked, the list is redrawn, and
	 * then the action runs; an item with a key is also dispatched, so one item can do both.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parentView, View childView,
				int position, long id) {
			SettingItem item = adapter.getItem(position);

			if (item != null) {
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
	 * These keys must match the keys passed to createEntry in populateItems; any other key is
	 * ignored.
	 */
	protected void dispatchSettingKey(String itemKey) {
		if (itemKey.equals("diy_sms_bell")) {
			pickRingtone();
		} else if (itemKey.equals("spam_setting")) {
			openSpamSetting();
		} else if (itemKey.equals("creat_short_cut_sms")) {
			createShortcutConfirm();
		} else if (itemKey.equals("start_up_hmt_sms")) {
			openDefaultSmsSwitch();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back closes the screen with the reverse slide animation and consumes the key; every
		// other key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void openDefaultSmsSwitch() {
		Intent intent = new Intent(this, SettingDefaultSmsSwitchActivity.class);
		startActivity(intent);
	}

	private void createShortcutConfirm() {
		// Request code 100 is handled in onActivityResult, which installs the shortcut only on an
		// explicit confirm.
		Intent intent = new Intent(this, ConfirmDialogCommon.class);
		intent.putExtra("key_message", "在桌面创建号码通短信图标？");
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result is dropped for every request code.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 100:
			if (data != null) {
				// The shortcut is installed only when the dialog reports an explicit confirm; a
				// missing extra counts as a decline.
				if (data.getBooleanExtra("key_confirm_result", false)) {
					new ShortcutInstaller(SettingSmsAcitvity.this).installMessageShortcut(true);
					Toast.makeText(ServiceLocator.getInstance().getContext(), "已创建完“短信图标”快捷方式",
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		case 101:
			if (data != null) {
				// The picked URI may be null, and applyRingtone then saves nothing.
				Uri uri = data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				applyRingtone(uri);
				// The name is read back from the stored ringtone rather than the picked URI,
				// because applyRingtone may have replaced the URI.
				SharedPrefs.getInstance().putString("diy_sms_bell", getRingtoneName());
				adapter.notifyDataSetChanged();
			}
			break;
		case 1010:
			if (data != null) {
				if (data.getBooleanExtra(
						"key_confirm_result", false)) {
				}
			}
			break;
		case 1011:
			if (data != null) {
				if (data.getBooleanExtra(
						"key_confirm_result", false)) {
				}
			}
			break;
		}
	}

	/**
	 * Saves the picked URI with its title and shows a toast. The system's follow-default settings
	 * URIs are first replaced with the concrete default notification URI, so the store never holds
	 * a settings alias.
	 */
	private void applyRingtone(Uri uri) {
		if (uri == null) {
			return;
		}

		if (uri.toString().equals("content://settings/system/ringtone")
				|| uri.toString().equals(
						"content://settings/system/notification_sound")) {
			uri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			SmsDatabaseHelper.getDefaultInstance().saveRingtone(0, 0,
					uri.toString(), getRingtoneTitle(uri));
			Toast.makeText(this, "已设置", Toast.LENGTH_SHORT).show();
		} else if (uri != null) {
			SmsDatabaseHelper.getDefaultInstance().saveRingtone(0, 0,
					uri.toString(), getRingtoneTitle(uri));
			Toast.makeText(this, "已设置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens a notification-sound picker with neither a default entry nor a silent entry. It
	 * preselects the stored ringtone if one is enabled, and otherwise the current system
	 * notification sound.
	 */
	private void pickRingtone() {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		// 不显示"默认"铃声选项
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_NOTIFICATION);
		// 不显示静音选项
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);

		SmsDatabaseHelper.MsgRingInfo info = SmsDatabaseHelper.getInstance(this)
				.getRingtone();
		Uri uri;
		if (info.ringEnabled) {
			uri = Uri.parse(info.ringUri);
		} else {
			uri = RingtoneManager.getActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_NOTIFICATION);
		}
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);

		// The intent is pinned to the first activity that can handle it, so no chooser appears; if
		// nothing resolves, it is started unpinned.
		List<?> resolveinfo = getPackageManager().queryIntentActivities(intent,
				PackageManager.GET_INTENT_FILTERS);
		Iterator<?> iterator = resolveinfo.iterator();
		// 使用第一个能处理铃声选择的界面
		if (iterator.hasNext()) {
			ResolveInfo picker = (ResolveInfo) iterator.next();
			String activityName = picker.activityInfo.name;
			String packageName = picker.activityInfo.packageName;
			ComponentName componentName = new ComponentName(packageName, activityName);
			intent.setComponent(componentName);
		}
		// Request code 101 is handled in onActivityResult.
		startActivityForResult(intent, 101);
	}

	private void openSpamSetting() {
		Intent targetIntent = new Intent(this, SettingSpamSMSActivity.class);
		startActivity(targetIntent);
	}
	
	private boolean isDefaultSmsBrowser() {
		Intent intent = buildSmsBrowserIntent();
		return resolvesToSelf(intent);
	}
	
	private boolean isDefaultSmsSender() {
		Intent intent = buildSmsSenderIntent();
		return resolvesToSelf(intent);
	}
	
	/**
	 * Send intent to an empty smsto address; this is the intent the default sender check and the
	 * sender guide dialog use.
	 */
	private Intent buildSmsSenderIntent() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("smsto:"));
		return intent;
	}
	
	/**
	 * MAIN intent with the SMS conversation MIME type; this is the intent the default viewer check
	 * and the viewer guide dialog use.
	 */
	private Intent buildSmsBrowserIntent() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.setType("vnd.android-dir/mms-sms");
		return intent;
	}
	/**
	 * True only when the system resolves the intent, among default-category handlers, to an
	 * activity in this package. A null result or another package's activity, including the system
	 * chooser, gives false.
	 */
	private boolean resolvesToSelf(Intent intent) {
		ResolveInfo resInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resInfo != null && this.getPackageName().equals(resInfo.activityInfo.packageName)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Enables the placeholder send activity without restarting the app process.
	 */
	private void enableSendingActivity() {
		ComponentName compName = new ComponentName(this, MockupSendingSmsActivity.class);
		this.getPackageManager().setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		isDefaultSmsSender();
	}
	
	/**
	 * Turning the switch on enables the placeholder sender and removes the KPI entry. Turning it
	 * off shows a guide dialog; its confirm enables the component, launches the send intent and
	 * disables the component again, so the system offers a choice of handler.
	 */
	public void clickDefaultSmsSender(boolean turnedOn) {
		final Intent intent = buildSmsSenderIntent();
		intent.putExtra("Sogou_Default_Sms_Sender", true);

		if (turnedOn) {
			enableSendingActivity();
			defaultSenderOn = true;
			KpiManager.removeKpiAsync("b143");
		} else {
			defaultSenderOn = false;
			final DefaultSmsGuideDialog dialog = new DefaultSmsGuideDialog(
					this);
			dialog.setConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The component must be enabled before startActivity so that the send intent
					// can still resolve to it.
					enableSendingActivity();
					startActivity(intent);
					disableSendingActivity();
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * Same flow as clickDefaultSmsSender, but for the SMS viewer placeholder activity and its KPI
	 * entry.
	 */
	public void clickDefaultSmsBrowser(boolean turnedOn) {
		final Intent intent = buildSmsBrowserIntent();
		if (turnedOn) {
			enableBrowserActivity();
			defaultBrowserOn = true;
			KpiManager.removeKpiAsync("b141");
		} else {
			defaultBrowserOn = false;
			final DefaultSmsGuideDialog dialog = new DefaultSmsGuideDialog(
					this);
			dialog.setConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enableBrowserActivity();
					startActivity(intent);
					disableBrowserActivity();
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	private void disableBrowserActivity() {
		ComponentName cn = new ComponentName(this, MockupSmsActivity.class);
		this.getPackageManager().setComponentEnabledSetting(cn,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	private void enableBrowserActivity() {
		ComponentName cn = new ComponentName(this, MockupSmsActivity.class);
		this.getPackageManager().setComponentEnabledSetting(cn,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
		isDefaultSmsBrowser();
	}

	private void disableSendingActivity() {
		ComponentName cn = new ComponentName(this,
				MockupSendingSmsActivity.class);
		this.getPackageManager().setComponentEnabledSetting(cn,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * Titleless dialog with a transparent style that shows a guide picture and one confirm button,
	 * whose handler is supplied by the caller.
	 */
	private class DefaultSmsGuideDialog extends Dialog {

		private TextView confirmButton;
		private View.OnClickListener confirmListener;

		DefaultSmsGuideDialog(Context context) {
			super(context, R.style.transBgDlg);
			// The window feature has to be requested before the content view is set in onCreate.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			this.setContentView(R.layout.set_default_guide_dlg);

			confirmButton = (TextView) this
					.findViewById(R.id.setDefault_guideDlg_confirm);
			ImageView image = (ImageView) findViewById(R.id.setDefault_guideDlg_pic);
			// MIUI devices and API 15 or lower get the first picture; for example, a device on API
			// 16 that is not MIUI gets the second.
			if (DeviceInfo2.getMiuiInfo().isMiui) {
				image.setImageResource(R.drawable.set_default_guide_1);
			} else {
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					image.setImageResource(R.drawable.set_default_guide_2);
				} else {
					image.setImageResource(R.drawable.set_default_guide_1);
				}
			}

		}

		@Override
		public void show() {
			super.show();

			// The button is only found in onCreate, which runs during the first call to
			// super.show(), so the listener can be attached only after that call.
			if (confirmListener != null)
				confirmButton.setOnClickListener(confirmListener);
		}

		void setConfirmListener(View.OnClickListener l) {
			confirmListener = l;
		}

	}

}
