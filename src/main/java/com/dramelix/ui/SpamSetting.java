/*
 * Settings screen for spam interception: a master switch, two notification switches and three tip
 * switches, each drawn as an ImageView background and stored in AppInfo, plus links to two other
 * screens. Every toggle reads the current value from settingsStore, flips the icon and saves the
 * negation, so the stored value stays the source of truth. Which sections are visible is derived
 * from isOpen and isNotify2Enabled. Turning the master switch off offers to restore every
 * intercepted message to the inbox; restoreAll copies them on a worker thread, reports through
 * SettingHandler and then clears the spam store.
 */
package com.dramelix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony.TextBasedSmsColumns;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.bean.InterceptRecord;
import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.util.MsgDb;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 垃圾短信设置界面
 *
 */
public class SpamSetting extends Activity implements OnClickListener {
	/**
	 * 垃圾短信保存的配置
	 */
	private AppInfo settingsStore;
	/**
	 * 垃圾短信开关
	 */
	private ImageView openSwitch;
	/**
	 * 垃圾短信提示开关的提示文字
	 */
	private TextView openTipText;
	/**
	 * 通知提醒开关
	 */
	private ImageView notify1Switch;
	/**
	 * 通知提醒的包含布局
	 */
	private LinearLayout notifyLayout;
	/**
	 * 通知提醒2开关
	 */
	private ImageView notify2Switch;
	/**
	 * 提示1开关
	 */
	private ImageView tip1Switch;
	/**
	 * 提示2开关
	 */
	private ImageView tip2Switch;
	/**
	 * 提示3开关
	 */
	private ImageView tip3Switch;
	/**
	 * 通知2的整包含布局
	 */
	private LinearLayout tipLayout;
	/**
	 * 更多的包含布局
	 */
	private LinearLayout moreLayout;
	/**
	 * 恢复所有垃圾短信时的进度对话框
	 */
	private Dialog progressDialog;
	/**
	 * 恢复所有垃圾短信时的进度条
	 */
	private ProgressBar progressBar;
	/**
	 * 恢复所有垃圾短信时的进度文字
	 */
	private TextView progressText;
	/**
	 * 恢复所有垃圾短信时的进度总数
	 */
	private int progressTotal;

	/**
	 * 更新恢复垃圾短信时的进度条的handler
	 */
	private final SettingHandler progressHandler = new SettingHandler(this);

	/**
	 * Holds the activity weakly so queued progress messages do not keep a finished screen alive;
	 * messages that arrive after it has been collected are dropped. Built as a field initializer,
	 * so it is tied to the main thread that constructs the activity.
	 */
	private static class SettingHandler extends Handler {
		private final WeakReference<SpamSetting> activityRef;

		public SettingHandler(SpamSetting activity) {
			this.activityRef = new WeakReference<SpamSetting>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SpamSetting l = activityRef.get();
			if (l == null)
				return;

			switch (msg.what) {
			case 0:
				l.updateProgress(msg);
				break;
			case 1:
				l.dismissProgress();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Reached only by code 1, which only the restoreAll worker sends after it has created
	 * progressDialog.
	 */
	private void dismissProgress() {
		progressDialog.dismiss();
	};

	/**
	 * 更新恢复垃圾短信时的进度条
	 * 
	 * @param msg
	 *            message
	 */
	private void updateProgress(Message msg) {
		// arg1 is the zero-based record index; with 4 records the text steps 0%, 25%, 50%, 75%.
		int progress = msg.arg1 * 100 / progressTotal;
		progressText.setText(String.valueOf(progress) + "%");
		progressBar.setProgress(msg.arg1);
	};

	/**
	 * onCreate
	 * 
	 * @param savedInstanceState
	 *            save Instance
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.spam_setting);

		// Must be set before updateVisibility and the switch setup below, which all read it.
		settingsStore = AppInfo.getInstance(this);

		findViewById(R.id.spam_setting_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (progressDialog != null && progressDialog.isShowing())
					return;

				finish();
			}
		});

		openTipText = (TextView) findViewById(R.id.spam_setting_opem_tip);
		notifyLayout = (LinearLayout) findViewById(R.id.spam_setting_notify);
		tipLayout = (LinearLayout) findViewById(R.id.spam_setting_tip_layout);
		moreLayout = (LinearLayout) findViewById(R.id.spam_setting_more_layout);
		// Order matters: updateTipVisibility overrides the tip section visibility set by
		// updateVisibility, so tips show only when both interception and the second notification
		// are on.
		updateVisibility();
		updateTipVisibility();

		// 打开开关
		RelativeLayout openSwitchLayout = (RelativeLayout) findViewById(R.id.spam_setting_open_layout);
		openSwitchLayout.setOnClickListener(this);
		openSwitch = (ImageView) findViewById(R.id.spam_setting_opem_switcher);
		setSwitchState(openSwitch, settingsStore.isOpen());

		RelativeLayout notify1Layout = (RelativeLayout) findViewById(R.id.spam_setting_notify1_layout);
		notify1Layout.setOnClickListener(this);
		notify1Switch = (ImageView) findViewById(R.id.spam_setting_notify1_switch);
		setSwitchState(notify1Switch, settingsStore.isSpamNotificationOn());

		RelativeLayout notify2Layout = (RelativeLayout) findViewById(R.id.spam_setting_notify2_layout);
		notify2Layout.setOnClickListener(this);
		notify2Switch = (ImageView) findViewById(R.id.spam_setting_notify2_switch);
		setSwitchState(notify2Switch, settingsStore.isNotify2Enabled());

		RelativeLayout tip1Layout = (RelativeLayout) findViewById(R.id.spam_setting_tip_1);
		tip1Layout.setOnClickListener(this);
		tip1Switch = (ImageView) findViewById(R.id.spam_setting_tip_1_switch);
		setSwitchState(tip1Switch, settingsStore.isTip1Enabled());

		RelativeLayout tip2Layout = (RelativeLayout) findViewById(R.id.spam_setting_tip_2);
		tip2Layout.setOnClickListener(this);
		tip2Switch = (ImageView) findViewById(R.id.spam_setting_tip_2_switch);
		setSwitchState(tip2Switch, settingsStore.isTip2Enabled());

		RelativeLayout tip3Layout = (RelativeLayout) findViewById(R.id.spam_setting_tip_3);
		tip3Layout.setOnClickListener(this);
		tip3Switch = (ImageView) findViewById(R.id.spam_setting_tip_3_swtich);
		setSwitchState(tip3Switch, settingsStore.isTip3Enabled());

		RelativeLayout blackListLayout = (RelativeLayout) findViewById(R.id.spam_setting_more_black);
		blackListLayout.setOnClickListener(this);

		RelativeLayout deleteLayout = (RelativeLayout) findViewById(R.id.spam_setting_more_delete);
		deleteLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View position) {
		switch (position.getId()) {
		case R.id.spam_setting_notify1_layout: {
			boolean enabled = settingsStore.isSpamNotificationOn();
			setSwitchState(notify1Switch, !enabled);
			settingsStore.setSpamNotificationOn(!enabled);
			break;
		}
		// Tip visibility depends on this value, so it is recomputed after saving.
		case R.id.spam_setting_notify2_layout: {
			boolean enabled = settingsStore.isNotify2Enabled();
			setSwitchState(notify2Switch, !enabled);
			settingsStore.setNotify2Enabled(!enabled);
			updateTipVisibility();
			break;
		}
		// The new value is saved before updateVisibility and showRestoreDialog, since both read
		// isOpen from the store; the restore prompt only appears when switching off.
		case R.id.spam_setting_open_layout: {
			boolean open = settingsStore.isOpen();
			setSwitchState(openSwitch, !open);
			settingsStore.setOpen(!open);
			updateVisibility();
			showRestoreDialog();
			break;
		}
		case R.id.spam_setting_tip_1: {
			boolean enabled = settingsStore.isTip1Enabled();
			setSwitchState(tip1Switch, !enabled);
			settingsStore.setTip1Enabled(!enabled);
			break;
		}
		case R.id.spam_setting_tip_2: {
			boolean enabled = settingsStore.isTip2Enabled();
			setSwitchState(tip2Switch, !enabled);
			settingsStore.setTip2Enabled(!enabled);
			break;
		}
		case R.id.spam_setting_tip_3: {
			boolean enabled = settingsStore.isTip3Enabled();
			setSwitchState(tip3Switch, !enabled);
			settingsStore.setTip3Enabled(!enabled);
			break;
		}
		case R.id.spam_setting_more_black: {
			Intent intent = new Intent();
			intent.setClass(SpamSetting.this, SpamFilterListActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.spam_setting_more_delete: {
			Intent intent = new Intent();
			intent.setClass(SpamSetting.this, SpamVolumeActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Only the background drawable changes; the stored state is written by the caller.
	 */
	private void setSwitchState(View swi, boolean open) {
		if (open) {
			swi.setBackgroundResource(R.drawable.switch_on);
		} else {
			swi.setBackgroundResource(R.drawable.switch_off);
		}
	}

	/**
	 * Hides every section and shows the off tip when interception is off, and the reverse when on.
	 */
	private void updateVisibility() {
		if (settingsStore.isOpen()) {
			openTipText.setVisibility(View.GONE);
			notifyLayout.setVisibility(View.VISIBLE);
			tipLayout.setVisibility(View.VISIBLE);
			moreLayout.setVisibility(View.VISIBLE);
		} else {
			openTipText.setVisibility(View.VISIBLE);
			notifyLayout.setVisibility(View.GONE);
			tipLayout.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
		}
	}

	private void updateTipVisibility() {
		if (settingsStore.isNotify2Enabled() && settingsStore.isOpen()) {
			tipLayout.setVisibility(View.VISIBLE);
		} else {
			tipLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 关闭拦截时询问是否恢复已拦截的短信
	 */

	private void showRestoreDialog() {
		// 关闭功能时弹出提示
		if (!settingsStore.isOpen()) {
			// Reached only with interception now off. Confirm restores everything and closes;
			// cancel only closes, leaving intercepted messages in the spam store.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.delete_pop, null);
			DisplayMetrics outMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(outMetrics);
			View delLayout = layout.findViewById(R.id.popmenu_maincontent);
			// Dialog content takes 72% of the screen width.
			delLayout.getLayoutParams().width = (int) (outMetrics.widthPixels * 0.72f);
			final Dialog dialog = new Dialog(SpamSetting.this, R.style.collection_remark_add_bg);
			// 设置它的ContentView
			dialog.setContentView(layout);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			dialog.setCanceledOnTouchOutside(false);
			TextView backupTitle = (TextView) layout.findViewById(R.id.delete_remark_title);
			backupTitle.setText("是否恢复已拦截的垃圾短信");
			TextView cancel = (TextView) layout.findViewById(R.id.delete_remark_cancel);
			TextView confirm = (TextView) layout.findViewById(R.id.delete_remark_confirm);
			cancel.setText("取消");
			confirm.setText("立即恢复");
			confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					restoreAll();
					dialog.dismiss();
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * 恢复所有垃圾短信
	 */
	private void restoreAll() {
		// Returning on null or empty shows no dialog and keeps progressTotal above zero for the
		// division in updateProgress.
		final ArrayList<InterceptRecord> list = SmsDatabaseHelper.getDefaultInstance().getAllSpamMessages();
		if (list == null || list.size() <= 0)
			return;

		progressTotal = list.size();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.spam_progress_dlg, null);
		progressDialog = new Dialog(SpamSetting.this, R.style.collection_remark_add_bg);
		// 设置它的ContentView
		progressDialog.setContentView(layout);
		Window dialogWindow = progressDialog.getWindow();
		dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressBar = (ProgressBar) layout.findViewById(R.id.spam_progress_dlg_progressbar);
		progressText = (TextView) layout.findViewById(R.id.spam_progress_dlg_tv);

		progressBar.setMax(progressTotal);
		progressBar.setProgress(0);
		progressText.setText("0%");
		LinearLayout layoutLy = (LinearLayout) layout.findViewById(R.id.spam_progress_dlg_layout);
		// Every key, Back included, is consumed; with outside touches off too, the dialog closes
		// only on code 1 from the worker.
		layoutLy.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return true;
			}
		});
		layoutLy.setFocusable(true);
		layoutLy.setFocusableInTouchMode(true);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The list is queried again on the worker thread. The loop writes each record back to
				// the inbox and posts one progress message per record, and the count can differ from
				// the progressTotal taken on the main thread.
				ArrayList<InterceptRecord> list = SmsDatabaseHelper.getDefaultInstance().getAllSpamMessages();
				if (list == null)
					return;

				for (int i = 0; i < list.size(); i++) {
					InterceptRecord record = list.get(i);
					MsgDb.saveSms(0, record.address, record.body, record.date,
							TextBasedSmsColumns.MESSAGE_TYPE_INBOX, record.read, record.simId);
					Message message = new Message();
					message.what = 0;
					message.arg1 = i;
					progressHandler.sendMessage(message);
				}

				// All spam is cleared only after each record has been written to the inbox.
				SmsDatabaseHelper.getDefaultInstance().clearSpam();
				Message message = new Message();
				message.what = 1;
				progressHandler.sendMessage(message);
			};
		};
		// Progress messages run on the main thread only after this method returns, so show() has
		// already run when the first update is handled.
		new Thread(runnable).start();
		progressDialog.show();
	}
}
