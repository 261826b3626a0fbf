/*
 * Runs the About screen, which shows version, build, channel and keyword-data date, links to the
 * agreement and privacy pages, and a switch for the user experience plan. A manual update check
 * goes through AppUpdateManager. When an update is found, its details go to
 * AppUpdateConfirmDialog, and an OK result starts the download using the saved pendingUpdateInfo.
 * As the registered AppUpdateCallback, the activity turns start, progress, end and error events
 * into changes to the update row's text, colour and icon. Hidden tap counters sit on the title bar
 * and the logo.
 */
package com.evrovan.valdatra.app.settingnewstyle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.appupdate.AppUpdateCallback;
import com.evrovan.valdatra.app.appupdate.AppUpdateInfo;
import com.evrovan.valdatra.app.appupdate.AppUpdateManager;
import com.evrovan.valdatra.app.appupdate.AppUpdateManager.AppUpdateCallbackUpdateInfo;
import com.evrovan.valdatra.app.appupdate.AppUpdateType;
import com.evrovan.valdatra.app.setting.InfomationActivity;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.SlgSwitchView2;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.DeviceInfo2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.TimeFormatter;
import com.evrovan.valdatra.framework.update.AbstractUpdater;
import com.evrovan.valdatra.framework.sms.keyword.KeywordStore;

import java.text.DecimalFormat;

public class AboutActivity extends BaseActivity implements OnClickListener,
		AppUpdateCallback {

	public static int highlightColor = Color.rgb(220, 235, 203);

	/**
	 * Taps on the logo; three taps inside the reset window open InfomationActivity.
	 */
	private int logoClickCount = 0;
	/**
	 * Never reset; every third tap on the title bar flips the crash-dialog test flag.
	 */
	private int titleClickCount = 0;

	private ValdatraActionBar actionBar;
	private ImageView aboutLogo;

	private TextView updateLeftText;
	private TextView updateRightText;
	private ImageView updateRightIcon;

	private View checkUpdateButton;
	private View newSignView;
	private DeviceInfo2 appInfo;
	private SlgSwitchView2 userPlanSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		appInfo = ServiceLocator.getInstance().getDeviceInfo();

		updateLeftText = (TextView) findViewById(R.id.check_update_tv_left);
		updateRightText = (TextView) findViewById(R.id.check_update_tv_right);
		updateRightIcon = (ImageView) findViewById(R.id.check_update_iv_right);
		checkUpdateButton = findViewById(R.id.btn_check_app_update);
		checkUpdateButton.setOnClickListener(AboutActivity.this);

		setupUserPlanSwitch();
		
		newSignView = findViewById(R.id.check_update_new_sign);

		TextView verSionTextView = (TextView) findViewById(R.id.tv_build);
		verSionTextView.setText(getVersionText());
		TextView sysTextView = (TextView) findViewById(R.id.sys_info);
		sysTextView.setText(getChannelText() + getSysInfoText());

		aboutLogo = (ImageView) findViewById(R.id.im_about);
		aboutLogo.setOnClickListener(this);
		actionBar = (ValdatraActionBar) findViewById(R.id.action_bar);
		actionBar.bindActivity(null, this);
		actionBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On taps 3, 6, 9 and so on, this reads test_crash_dialog, stores its negation and
				// toasts the new state.
				titleClickCount++;
				if (titleClickCount % 3 == 0) {
					boolean shouldShow = SharedPrefs.getInstance().getBoolean(
							"test_crash_dialog",
							false);
					SharedPrefs.getInstance().putBoolean(
							"test_crash_dialog",
							!shouldShow);
					ToastManager.getInstance().show(
							"崩溃对话框已" + (shouldShow ? "关闭" : "开启"));
				}
			}
		});
		// For channel code 10102, the update button and its top divider are hidden.
		if (TextUtils.equals(ServiceLocator.getInstance().getDeviceInfo()
				.getChannelCode(), "10102")) {
			checkUpdateButton.setVisibility(View.GONE);
			findViewById(R.id.btn_check_app_update_topline).setVisibility(
					View.GONE);
		}
		
		setupAgreementLinks();
	}
	
	private void setupAgreementLinks() {
		final String privacyUrl = "http://company.example/private.html";
		final String userPlanUrl = "http://app.example/mob/agreement.html";
		
		TextView tvUserPlan = (TextView) findViewById(R.id.tv_user_plan);
		bindLink(tvUserPlan, "用户协议", userPlanUrl);
		TextView tvPrivacy = (TextView) findViewById(R.id.tv_user_privacy);
		bindLink(tvPrivacy, "隐私策略", privacyUrl);
	}
	
	private void bindLink(TextView view, final String title, final String url) {
		SpannableString spannableString = new SpannableString(title);
		// Underlines the whole title, from index 0 to its length.
		spannableString.setSpan(new UnderlineSpan(), 0, title.length(), 0);
		view.setText(spannableString);
		
		view.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				openWebPage(title, url);
			}
		});
	}
	
	private void openWebPage(String title, String url) {
		Intent intent = new Intent(this, ResultPartnerDetailActivity.class);
		ResultPartnerDetailActivity.initIntent(intent, title, url);
		startActivity(intent);
	}
	
	private void setupUserPlanSwitch() {
		userPlanSwitch = (SlgSwitchView2) findViewById(R.id.btn_user_plan_switch);
		userPlanSwitch.setSwitchTitle("参与用户体验计划");
		userPlanSwitch.setSubTitle("上传少量数据，帮你更准确的拦截垃圾短信");
		userPlanSwitch.setSwitchHandler(switchClickListener);
		// The plan preference counts as on when it has never been stored.
		boolean ison = SharedPrefs.getInstance().getBoolean("setting_user_plan_v4",
				true);
		userPlanSwitch.setCheckedSilently(ison, true);
	}
	
	/**
	 * Request codes 100 and 101 keep the two dialogs' results apart in onActivityResult.
	 */
	final private int REQUEST_CODE_USER_PLAN_CONFIRM = 100;
	private OnClickListener switchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SlgSwitchView2 toCheck = (SlgSwitchView2)v;
			// Turning the switch off stores nothing yet: the switch is set back to checked and the
			// join dialog asks again, and only a declined dialog writes false in onActivityResult.
			if (!toCheck.isChecked()) {
				showJoinPlanDialog();
				toCheck.setCheckedSilently(true, true);
			} else {
				SharedPrefs.getInstance().putBoolean("setting_user_plan_v4", true);
			}
		}
	};
	
	private void showJoinPlanDialog() {
		Intent intent = new Intent(this, ConfirmDialogCommon.class);
		intent.putExtra("key_title", "参与计划可大幅提升用户体验！");
		intent.putExtra("key_message", "我们只会上传少量数据，用于垃圾短信分析并提高有效拦截率，绝不涉及任何用户隐私");
		intent.putExtra("key_confirm_ok_btn_text", "我参与");
		intent.putExtra("key_cancel_btn_text", "我不参与");
		startActivityForResult(intent, REQUEST_CODE_USER_PLAN_CONFIRM);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; any other result leaves the screen as it is.
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			case REQUEST_CODE_USER_PLAN_CONFIRM:
				if (data != null) {
					boolean confirmed = data.getBooleanExtra("key_confirm_result", false);
					// Declining stores false and unchecks the switch; accepting leaves the stored
					// value and the checked switch unchanged.
					if (!confirmed) {
						SharedPrefs.getInstance().putBoolean("setting_user_plan_v4", false);
						userPlanSwitch.setCheckedSilently(false, true);
					}
				}
				return;
			case REQUEST_CODE_UPDATE_CONFIRM:
				break;
			default:
				return;
			}
			// Reached only for the update dialog, whose OK result carries an empty Intent, so data
			// is non-null and the download uses the info saved in openUpdateConfirm.
			if (data != null) {
				AppUpdateManager.getInst().doManualUpdate(
						pendingUpdateInfo, this);
			}
		}
	}

	private String getVersionText() {
		String product = appInfo.getProductName();
		String status = "正式版";
		int buildNum = appInfo.getBuildNumber();
		// Joins product name, status and build, e.g. build 123 ends the string with " (build
		// 123)".
		String version = String.format("%s%s (build %d)", product, status,
				buildNum);
		return version;
	}

	private String getChannelText() {
		return "发布号" + appInfo.getChannelCode();
	}

	private String getSysInfoText() {
		String format = "%s%s";
		// Casts the KeywordStore service to AbstractUpdater and passes its record date's getTime()
		// to formatDate, which treats the value as seconds.
		String keywordDate = formatDate(((AbstractUpdater) ServiceLocator
				.getInstance().get(KeywordStore.class)).getRecord()
				.getDate().getTime());
		return String.format(format, "/关键词", keywordDate);
	}

	private String formatDate(long nowsecs) {
		String time = "";
		try {
			// Seconds are scaled to milliseconds; any formatting failure leaves an empty date
			// string.
			time = TimeFormatter.format(nowsecs * 1000, "yy.MM.dd");
		} catch (Exception e) {
		}
		return time;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Leaving and returning to the screen discards a partial logo-tap sequence.
		logoClickCount = 0;
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		final AppUpdateManager manager = AppUpdateManager.getInst();
		// The new-update marker follows the manager's flag each time the screen becomes visible.
		if (manager.shouldShowNewSign()) {
			newSignView.setVisibility(View.VISIBLE);
		} else {
			newSignView.setVisibility(View.GONE);
		}

		showUpdateIcon();
		updateLeftText.setText(getString(R.string.check_update));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_check_app_update:
			final AppUpdateManager manager = AppUpdateManager.getInst();
			// Pressing check clears the manager's flag, so the marker stays hidden on later starts
			// too.
			manager.setShouldShowNewSign(false);
			newSignView.setVisibility(View.GONE);

			// A new check starts unless a manual update is already running; a running update of
			// another type does not block it.
			if (!manager.isRunning()
					|| manager.getUpdateType() != AppUpdateType.MANUAL) {
				final AboutActivity instance = this;
				manager.doManualCheckEx(instance,
						new AppUpdateCallbackUpdateInfo() {
							@Override
							public void onUpdateInfo(AppUpdateInfo info) {
								openUpdateConfirm(info);

							}
						}, new NoUpdateCallback() {
							@Override
							public void onCheckDone() {
								// When the check ends without an update, the progress text is
								// hidden.
								hideRightText();
							}
						});
			}
			break;
		case R.id.im_about:
			onLogoClicked();
			break;
		}
	}

	private AppUpdateInfo pendingUpdateInfo;
	final private int REQUEST_CODE_UPDATE_CONFIRM = 101;

	public interface NoUpdateCallback {
		public void onCheckDone();
	}

	private void openUpdateConfirm(AppUpdateInfo info) {
		// Saved so that onActivityResult can start the download once the dialog returns OK.
		pendingUpdateInfo = info;
		Intent intent = new Intent(this, AppUpdateConfirmDialog.class);
		intent.putExtra(AppUpdateConfirmDialog.EXTRA_VERSION, info.getVersion());
		intent.putExtra(AppUpdateConfirmDialog.EXTRA_CONTENT, info.getInfo());
		long parseLong = 0L;
		try {
			// Appending 000 turns seconds into milliseconds, e.g. 1234 becomes 1234000; if the
			// result does not parse, no dialog is opened.
			parseLong = Long.parseLong(info.getUpdateTime() + "000");
		} catch (Exception e) {
			return;
		}
		String time = TimeFormatter.format(parseLong, "yyyy/MM/dd");
		String size = formatSize(info.getSize());
		String timeAndSize = "更新时间:" + time + "\n文件大小:" + size;
		intent.putExtra(AppUpdateConfirmDialog.EXTRA_TIME_SIZE, timeAndSize);

		startActivityForResult(intent, REQUEST_CODE_UPDATE_CONFIRM);

	}

	private String formatSize(String apkSize) {
		// The size is read as kilobytes, so "2048" becomes "2.00M"; a value that does not parse is
		// returned unchanged with a K suffix.
		String formatted = apkSize + "K";
		try {
			Long valueOf = Long.valueOf(Long.parseLong(apkSize));
			double value = valueOf / 1024.0;
			DecimalFormat df = new DecimalFormat("0.00");
			formatted = df.format(value) + "M";
		} catch (Exception e) {
		}
		return formatted;
	}

	private void onLogoClicked() {
		logoClickCount++;
		// The first tap arms a 4000 ms reset, so all three taps must land within that window.
		if (logoClickCount == 1) {
			TaskExecutor.getInstance().postDelayed(resetLogoCountTask, 4000);
		}
		if (logoClickCount == 3) {
			// The reset also runs at once, and the count is zeroed here before the info screen
			// opens.
			TaskExecutor.getInstance().execute(resetLogoCountTask);
			logoClickCount = 0;
			startActivity(new Intent(this, InfomationActivity.class));
		}
	}

	private Runnable resetLogoCountTask = new Runnable() {
		@Override
		public void run() {
			logoClickCount = 0;
		}
	};

	@Override
	public void onAppUpdateError() {
		// Each update callback only posts its view changes through TaskExecutor and does not touch
		// views inside the callback.
		TaskExecutor.getInstance().post(new Runnable() {
			@Override
			public void run() {
				showUpdateIcon();
				updateLeftText.setTextColor(getResources().getColor(
						R.color.manual_update_error));
				updateLeftText.setText(R.string.msg_upgrade_app_download_fail);
			}
		});
	}

	@Override
	public void onAppUpdateStart() {
		TaskExecutor.getInstance().post(new Runnable() {
			@Override
			public void run() {
				showDownloadingState();
				newSignView.setVisibility(View.GONE);
				updateLeftText.setTextColor(getResources().getColor(
						R.color.manual_update_downloading));
				updateLeftText.setText(R.string.msg_upgrade_app_downloading);
				updateRightText.setTextColor(getResources().getColor(
						R.color.manual_update_progress_light));
				updateRightText.setText("0%");

			}
		});
	}

	@Override
	public void onAppUpdateEnd() {
		TaskExecutor.getInstance().post(new Runnable() {
			@Override
			public void run() {
				showDownloadingState();
				updateLeftText
						.setText(R.string.msg_upgrade_app_download_finished);
				updateRightText.setText("100%");
			}
		});
	}

	@Override
	public void onAppUpdateProgress(final String progress) {
		TaskExecutor.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// A visible icon means the row is not yet in its download layout, so the layout
				// and colours switch once; later ticks only change the texts.
				if (updateRightIcon.getVisibility() == View.VISIBLE) {
					showDownloadingState();
					updateLeftText.setTextColor(getResources().getColor(
							R.color.manual_update_downloading));
					updateRightText.setTextColor(getResources().getColor(
							R.color.manual_update_progress_light));
				}
				updateLeftText.setText(R.string.msg_upgrade_app_downloading);
				updateRightText.setText(progress);
			}
		});
	}

	private void resetCheckUpdateText() {
		showUpdateIcon();
		updateLeftText.setTextColor(getResources().getColor(
				R.color.manual_update_default));
		updateLeftText.setText(R.string.check_update);
	}

	private void showDownloadingState() {
		updateRightText.setVisibility(View.VISIBLE);
		updateRightIcon.setVisibility(View.GONE);
	}

	private void showUpdateIcon() {
		// Swaps the progress text for the icon only while the icon is hidden, so repeated calls
		// change nothing.
		if (updateRightIcon.getVisibility() != View.VISIBLE) {
			updateRightText.setVisibility(View.GONE);
			updateRightIcon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStop() {
		// A running update keeps its progress display; otherwise the row returns to its default
		// text and colour.
		if (!AppUpdateManager.getInst().isRunning()) {
			resetCheckUpdateText();
		}
		super.onStop();
	}

	private void hideRightText() {
		updateRightText.setVisibility(View.GONE);
	}

}
