/*
 * Builds the main settings screen as a ListView of SettingItem rows shown through a
 * SettingAdapter, in two titled groups separated by a divider. Most rows carry a SettingAction
 * that opens another settings screen. A row click marks the item clicked, refreshes the adapter,
 * then runs the action. The express-remind switch row works differently: it flips its view at
 * once, runs a BackgroundTask on TaskExecutor to change push on the server, then corrects the
 * switch and the stored setting from the reply. The shortcut row asks for confirmation in a dialog
 * activity and installs the shortcut in onActivityResult.
 */
package com.evrovan.valdatra.app.settingnewstyle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.express.history.ExpressSettings;
import com.evrovan.valdatra.app.search.express.remote.ExpressRemoteApi;
import com.evrovan.valdatra.app.search.express.remote.ExpressRemoteClient;
import com.evrovan.valdatra.app.callrecord.dail.dualsim.DualSimManager;
import com.evrovan.valdatra.app.compenstate.CompenstateActivity;
import com.evrovan.valdatra.app.setting.JingpinSwitch;
import com.evrovan.valdatra.app.startup.ShortcutInstaller;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.dialog.LoadingDialog;
import com.evrovan.valdatra.app.ui.setting.SettingEntrenceView;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;

import java.util.ArrayList;

/**
 * 设置主界面
 */
public class SettingActivity extends BaseActivity {
	
	private ValdatraActionBar actionBar;
	private FrameLayout container;
	private ListView listView;
	private SettingAdapter adapter;
	/**
	 * The single in-flight express-remind request; it is replaced on each toggle and cleared by
	 * cancelPendingTasks.
	 */
	private BackgroundTask<?> backgroundTask;
	/**
	 * Loading dialog paired with backgroundTask; it is dismissed when a result arrives, or when
	 * cancelPendingTasks runs.
	 */
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_newstyle_layout);
		actionBar = (ValdatraActionBar) findViewById(R.id.setting_action_bar);
		container = (FrameLayout) findViewById(R.id.main);
		listView = (ListView) findViewById(R.id.setting_list);
		
		actionBar.bindActivity(container, this);
		// The back button finishes with the same slide animation the hardware back key uses in
		// onKeyDown.
		actionBar.setBackAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}

		});
		
		adapter = new SettingAdapter();
		boolean isJinpinSwitchShown = JingpinSwitch.isJingpinShown()
				&& !TextUtils.equals(ServiceLocator.getInstance().getAppInfo().getChannelId(), "10102");
		// List order is display order: a group title, its entries, a divider, then the next group.
		ArrayList<SettingItem> items = new ArrayList<SettingItem>();
		items.add(SettingItem.createGroupTitle("基本设置"));
		items.add(SettingItem.createEntry(R.drawable.set_icon_call, "通话设置", false, "call1", new SettingAction() {

			@Override
			public void execute() {
				openCallSettings();
			}
			
		}));
		items.add(SettingItem.createEntry(R.drawable.set_icon_sms, "短信设置", false, "sms1", new SettingAction() {

			@Override
			public void execute() {
				openSmsSettings();
			}
			
		}));
		items.add(SettingItem.createEntry(R.drawable.set_icon_caring, "关爱模式", false, "oldman", new SettingAction() {

			@Override
			public void execute() {
				openOldManCaringSettings();
			}
			
		}));
		
		// The dual-SIM naming row exists only on dual-SIM devices, so every later row's position
		// shifts by one. Clicks therefore look items up through the adapter rather than by a fixed
		// index.
		if (DualSimManager.getInstance().hasDualSim()) {
			items.add(SettingItem.createEntry(R.drawable.set_icon_dualsim, "双卡名称设置", false, "account1", new SettingAction() {

				@Override
				public void execute() {
					openDualSimSettings();
				}
				
			}));
		}
		
		items.add(SettingItem.createEntry(R.drawable.set_icon_search, "通知栏快速搜索功能", false, "search1", new SettingAction() {

			@Override
			public void execute() {
				openSearchNotificationSettings();
			}
			
		}));

		items.add(SettingItem.createEntry(R.drawable.set_icon_shortcut, "创建黄页快捷方式", false, "huangyeshortcut1", new SettingAction() {
			
			@Override
			public void execute() {
				createDesktopShortcut();
			}

		}));
		
		
		// This row passes a View click listener instead of a SettingAction, so its handler
		// receives the switch view itself, which toggleExpressRemind casts to SettingEntrenceView.
		items.add(SettingItem.createSwitchEntry(R.drawable.set_icon_express_remind, "快递派件提醒", false,
				"expressremindswitch", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toggleExpressRemind(v);
					}
				}, "setting_express_remind_switch", true, true));
		items.add(SettingItem.createDivider());
		
		items.add(SettingItem.createGroupTitle("想为你做更多"));
		items.add(SettingItem.createEntry(R.drawable.icon_help_other, "帮助与反馈", false, "feedback1", new SettingAction() {

			@Override
			public void execute() {
				// Counts a feedback pingback before the screen opens.
				PingbackService.getInst().increamentPingBackCount(
						"Feedback_C");
				openFeedback();
			}
			
		}));
		items.add(SettingItem.createEntry(R.drawable.set_icon_information, "关于拨号助手", false, "about1", new SettingAction() {

			@Override
			public void execute() {
				openAbout();
			}
			
		}));
		items.add(SettingItem.createEntry(R.drawable.set_icon_compensate, "诈骗先赔", false, "compenstate1", new SettingAction() {

			@Override
			public void execute() {
				openCompensate();
			}
			
		}, true));
		
		adapter.setData(items);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Items without a SettingAction are ignored.
			SettingItem item = (adapter.getItem(position));
			if (null == item || null == item.getAction())
				return;
			// onClicked runs before notifyDataSetChanged, so any change it makes to the item is
			// redrawn before the action starts another screen.
			item.onClicked();
			adapter.notifyDataSetChanged();
			item.getAction().execute();
		}
	};
	
	protected void toggleExpressRemind(View v) {
		// 开启快递推送提醒
		final View view = v;
		// The requested state is the inverse of what the switch shows now. The switch is flipped
		// immediately and may be corrected later from the server reply.
		boolean isChecked = !((SettingEntrenceView) v).isChecked();
		// 按下之后先切换状态，服务器访问结束之后，将结果显示。
		((SettingEntrenceView) view).setCheckedIgnoringEvent(isChecked, true);
		// Drops any earlier request and its dialog, so only the latest toggle's task can reach
		// handleResult.
		cancelPendingTasks();

		// Final copy of the requested state, captured by the anonymous task below.
		final boolean requested = isChecked;
		backgroundTask = new BackgroundTask<ExpressRemoteApi.PushResult>() {

			@Override
			protected ExpressRemoteApi.PushResult doWork() throws Exception {
				// 访问服务器
				return queryPushResult();
			}

			@Override
			protected void onCompletion(ExpressRemoteApi.PushResult result,
					Throwable exception, boolean isCanceled) {
				handleResult(result, exception, isCanceled);
			}

			protected ExpressRemoteApi.PushResult queryPushResult()
					throws Exception {
				return ExpressRemoteClient.getInstance().setPushEnabled(!requested);
			}

			protected void handleResult(ExpressRemoteApi.PushResult result,
					Throwable t, boolean isCanceled) {
				// The dialog is dismissed whatever the outcome.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// When result is null, nothing else happens. The exception and cancel flag are not
				// inspected, and the switch keeps the state it was flipped to.
				if (result != null) {
					// Status 1 means the server's enabled flag is taken as the truth. For example,
					// if requested is true but enabled comes back false, the switch is set back to
					// unchecked and a toast reports the new state. The stored setting is written
					// in either case.
					if (result.status == 1) {
						boolean isCheckedResult = result.enabled;

						if (isCheckedResult != requested) {
							((SettingEntrenceView) view).setCheckedIgnoringEvent(isCheckedResult, true);
							showToast(String.format("已成功%s快递派件提醒",
									isCheckedResult ? "开启" : "关闭"));
						}

						// 更新配置
						ExpressSettings.getInstance().setExpressRemindEnabled(
								isCheckedResult);
					} else if (result.status == 100) {
						// Status 100 gives a network-failure toast, and any other status gives a
						// generic failure toast. In both cases the switch and the stored setting
						// are left as they are.
						showToast(String.format(
								"因网络原因，%s失败\n请检查网络后重试", requested ? "关闭"
										: "开启"));
					} else {
						showToast(String
								.format("%s失败\n请稍后重试", requested ? "关闭" : "开启"));
					}
				}
			}
		};
		// The task is submitted before the dialog is built, so the cancel listener is attached
		// after the request has already started.
		TaskExecutor.getInstance().submit(backgroundTask);
		progressDialog = new LoadingDialog(this, isChecked ? "正在关闭" : "正在开启");
		// Cancelling the dialog cancels the task and clears both fields.
		progressDialog.setCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancelPendingTasks();
			}
		});
	}
	
	/**
	 * Each field is nulled after use, so a second call does nothing.
	 */
	private void cancelPendingTasks() {
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void showToast(final String message) {
		// Posting to the container's view queue creates the toast on the UI thread, whichever
		// thread calls showToast.
		container.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(SettingActivity.this, message, Toast.LENGTH_SHORT).show();
			}

		});
	}
	
	
	private void openOldManCaringSettings() {
		startActivity(new Intent(this, SettingOldManCaringActivity.class));
	}
	
	private void openCallSettings() {
		startActivity(new Intent(this, SettingCallActivity.class));
	}
	
	private void openSmsSettings() {
		startActivity(new Intent(this, SettingSmsAcitvity.class));
	}
	
	private void openDualSimSettings() {
		startActivity(new Intent(this, SettingDualSimActivity.class));
	}
	
	private void openSearchNotificationSettings() {
		startActivity(new Intent(this, SearchNotificationSwitchActivity.class));
	}

	private void openFeedback() {
		startActivity(new Intent(this, HelpFeedbackActivity.class));
	}
	
	private void openAbout() {
		startActivity(new Intent(this, AboutActivity.class));
	}
	
	private void openCompensate() {
		startActivity(new Intent(this, CompenstateActivity.class));
	}
	
	/**
	 * Identifies the shortcut confirmation result in onActivityResult.
	 */
	private static final int SHORTCUT_INTENT_REQUEST_CODE = 666;
	
	private void createDesktopShortcut() {
		Intent intent = new Intent(this, ConfirmDialogCommon.class);
		// The dialog shows this message and, per onActivityResult, returns its choice as the
		// boolean extra key_confirm_result.
		intent.putExtra("key_message", "在桌面创建生活黄页图标？");
		startActivityForResult(intent, SHORTCUT_INTENT_REQUEST_CODE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		// Back is consumed here: the activity finishes with the slide animation and returns true,
		// so super is not called for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			isHandle = true;
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// confirmResult stays false unless the result is RESULT_OK, data is present, and the extra
		// is true. A cancelled dialog therefore installs nothing.
		boolean confirmResult = false;
		if (resultCode == RESULT_OK) {
			if (data != null) {
				confirmResult = data.getBooleanExtra(
						"key_confirm_result", false);
			}
		}
		switch (requestCode) {
		case SHORTCUT_INTENT_REQUEST_CODE:
			if (confirmResult) {
				ShortcutInstaller shortcutInstaller = new ShortcutInstaller(
						this);
				// Installs the shortcut, then confirms with a long toast.
				shortcutInstaller.installHuangyeShortcut(true);
				Toast.makeText(this, "快捷键 生活黄页 已添加", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
}
