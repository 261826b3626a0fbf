/*
 * Full-screen forced-update prompt that the user can leave only by exiting the app. onCreate turns
 * the JSON stored under info_force_update into one TextView for each $$-separated line of its info
 * field. Tapping the download area reparses the same stored JSON and starts a forced update
 * through AppUpdateManager with an UpdateCallback. The show* methods write status text into
 * messageView. onResume resets the back-press state, cancels the notification and picks the
 * install or download label. Leaving takes two back presses within three seconds, after which the
 * activity finishes and ExitTask runs on TaskExecutor.
 */
package com.evrovan.valdatra.app.appupdate;

import android.app.NotificationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.util.DebugLog;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.app.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ForceUpdateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static, so shared by every instance: -1 before the first onResume (back does nothing), 0
	 * while waiting for a first press, 1 after the warning toast.
	 */
	private static int backPressState = -1;

	private TextView messageView;

	private long lastBackTime = -1l;

	private Toast toast;

	private AppUpdateInfo updateInfo;

	public final void showProgress(String progress) {
		DebugLog.log("ValdatraApplication", "ForceUpdateActivity.onDownloadProgressChanged("
				+ progress + ")");
		// progress must be non-null, since it is trimmed.
		messageView.setText(progress.trim());
	}

	public final void showDownloading() {
		messageView.setText(R.string.msg_upgrade_app_downloading);
	}

	public final void showDownloadFailed() {
		messageView.setText(R.string.msg_upgrade_app_download_fail);
	}

	public final void showDownloadFinished() {
		messageView.setText(R.string.msg_upgrade_app_download_finished);
	}

	@Override
	public void onBackPressed() {
		if (backPressState == 0) {
			backPressState = 1;
			toast = Toast.makeText(ForceUpdateActivity.this, "再按一次返回键返回桌面", Toast.LENGTH_SHORT);
			toast.show();
			lastBackTime = System.currentTimeMillis();
		} else if (backPressState == 1) {
			long now = System.currentTimeMillis();
			// E.g. a first press at 0 ms and a second at 2500 ms exits; a second at 3500 ms shows
			// the toast again and restarts the three-second window.
			if (now - lastBackTime > 3000l) {// 超过3秒则重新提示
				toast = Toast.makeText(ForceUpdateActivity.this, "再按一次返回键返回桌面", Toast.LENGTH_SHORT);
				toast.show();
				lastBackTime = System.currentTimeMillis();
			} else {
				// Reset to 0 because the field is static and would otherwise carry over to the
				// next instance.
				backPressState = 0;
				if (toast != null) {
					toast.cancel();
					toast = null;
				}
				NotificationManager notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// Cancels the notification whose ID is this layout's resource ID, the same ID used
				// in onResume.
				notificationmanager.cancel(R.layout.force_update_window_layout);
				finish();
				TaskExecutor.getInstance().execute(new ExitTask(this));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.force_update_download_vg:
			// An empty or absent string means the click does nothing; malformed JSON shows the
			// download-failed message instead.
			String infoString = SharedPrefs.getInstance().getString("info_force_update", "");
			if (!TextUtils.isEmpty(infoString)) {
				try {
					AppUpdateManager.getInst().doAppUpdate(AppUpdateType.FORCE, new UpdateCallback(this),
							new AppUpdateInfo(infoString));
				} catch (JSONException e) {
					e.printStackTrace();
					messageView.setText(R.string.msg_upgrade_app_download_fail);
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.force_update_window_layout);
		
		findViewById(R.id.force_update_download_vg).setOnClickListener(this);
		messageView = (TextView) findViewById(R.id.force_update_download_tv);
		
		// 显示提示信息
		String infoString = SharedPrefs.getInstance().getString("info_force_update","");
		if (!TextUtils.isEmpty(infoString)) {
			LinearLayout messgeParentLayout = (LinearLayout) findViewById(R.id.force_update_message_parent);
			String[] messageArray = null;
			TextView textView = null;
			JSONObject infoJson = null;
			try {
				infoJson = new JSONObject(infoString.trim());
				if (infoJson.has("info")) {
					// The regex escapes each dollar sign, so "a$$b" gives two lines, a and b.
					messageArray = infoJson.getString("info").trim().split("\\$\\$");
					// 更新时，弹出的对话框中的内容
					if (messageArray.length > 0) {
						// Clears the layout's own children so only the server's lines appear; when
						// info is absent or the JSON is invalid, the layout's content stays.
						messgeParentLayout.removeAllViews();
						
						LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						for (String message : messageArray) {
							textView = new TextView(this);
							textView.setTextSize(16);
							textView.setTextColor(getResources().getColor(R.color.force_update_message_color));
							textView.setSingleLine(false);
							textView.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);
							textView.setText(message);
							messgeParentLayout.addView(textView, lineParams);
						}
					} else {
						DebugLog.log("ValdatraApplication","ForceUpdateActivity.setDialogCenterMessage,true=!(messageArray.length>0&&messageArray.length<=4)");
					}
				}
			} catch (JSONException ex) {
				// Parse errors are only logged, and the layout's default message stays.
				Log.e("ValdatraApplication", "ForceUpdateActivity.setDialogCenterMessage()," + ex);
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotificationManager notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationmanager.cancel(R.layout.force_update_window_layout);

		// Resetting here means a press counted before the pause never pairs with one after it.
		lastBackTime = -1l;
		backPressState = 0;

		// 强制更新时，若安装包已下载则按钮显示为安装
		if (SharedPrefs.getInstance().getBoolean("flag_force_update", false) ) {
			// The install label needs the flag, a non-null updateInfo and an available APK;
			// otherwise the download label is shown.
			if (updateInfo != null && AppUpdateManager.getInst().hasAvailableApk(updateInfo)) {
				messageView.setText(R.string.force_update_install);
			} else {
				messageView.setText(R.string.force_update_button);
			}
		}
	}

}
