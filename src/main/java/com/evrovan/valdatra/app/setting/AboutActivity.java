/*
 * Shows the about screen: a version and build line, a line of data-set dates, a row that starts a
 * manual update check, and a feedback entry. The check passes one UpdateCallback to
 * AppUpdateManager; an offered version is downloaded with this activity as AppUpdateCallback. Each
 * progress callback posts one of the nested tasks, which switch the check row between its arrow
 * icon and progress text. onStart and onStop reset that row. Three taps on the icon within four
 * seconds open the information page, with clickCount and a shared reset task tracking the window.
 */
package com.evrovan.valdatra.app.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.appupdate.AppUpdateCallback;
import com.evrovan.valdatra.app.appupdate.AppUpdateInfo;
import com.evrovan.valdatra.app.appupdate.AppUpdateManager;
import com.evrovan.valdatra.app.appupdate.AppUpdateType;
import com.evrovan.valdatra.app.appupdate.AppUpdateManager.AppUpdateCallbackUpdateInfo;
import com.evrovan.valdatra.app.ui.BaseSlideMenuActivity;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.AppInfo;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.sms.keyword.KeywordStore;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoLookup;
import com.evrovan.valdatra.framework.refresh.record.RecordCache;
import com.evrovan.valdatra.framework.filter.ContactNameService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AboutActivity extends BaseSlideMenuActivity implements View.OnClickListener,
		AppUpdateCallback {

	public static int highlightColor = Color.rgb(220, 235, 203);
	private ImageView aboutIcon;
	private View updateRowA;
	private View updateRowB;

	/**
	 * Package-visible so the static helpers and nested tasks can change them.
	 */
	TextView checkUpdateLeftText;
	TextView checkUpdateRightText;
	ImageView checkUpdateRightIcon;
	View updateSign;

	private TextView buildText;
	private AppInfo appInfo;
	/**
	 * Counts taps on the icon; cleared by the reset task, by the third tap and by onResume.
	 */
	int clickCount = 0;
	/**
	 * A single instance, so the copy posted on the first tap is the same one cancelled on the
	 * third.
	 */
	private Runnable resetClickCountTask;

	public AboutActivity() {
		resetClickCountTask = new ClickResetTask(this);
	}

	/**
	 * Returns the date as two-digit year, month and day joined by dots, or "" if formatting
	 * throws.
	 */
	private static String formatDate(long milli) {
		SimpleDateFormat sdf = null;
		String dateFormateString = "";
		try {
			sdf = new SimpleDateFormat("yy.MM.dd", Locale.getDefault());
			// the value is scaled by 1000 before formatting
			dateFormateString = sdf.format(new Date(1000L * milli));
		} catch (Exception e) {
		}
		return dateFormateString;
	}

	/**
	 * Reads the digits after the last dot: "2.5.123" gives 123, and a name with no dot gives 0. A
	 * non-numeric tail throws NumberFormatException.
	 */
	private static int getMinorVersion(String version) {
		int dotIndex = version.lastIndexOf('.');
		if (dotIndex >= 0) {
			return Integer.parseInt(version.substring(dotIndex + 1));
		}
		return 0;
	}

	static void hideUpdateRightText(AboutActivity activity) {
		activity.checkUpdateRightText.setVisibility(View.GONE);
	}

	/**
	 * Returns 0 whatever the previous count was.
	 */
	static int resetClickCount(AboutActivity activity) {
		activity.clickCount = 0;
		return 0;
	}

	/**
	 * Switches the row to the arrow only when it isn't already shown.
	 */
	static void showUpdateRightIcon(AboutActivity activity) {
		if (activity.checkUpdateRightIcon.getVisibility() != View.VISIBLE) {
			activity.checkUpdateRightText.setVisibility(View.GONE);
			activity.checkUpdateRightIcon.setVisibility(View.VISIBLE);
		}
	}

	static void showUpdateRightText(AboutActivity activity) {
		activity.checkUpdateRightText.setVisibility(View.VISIBLE);
		activity.checkUpdateRightIcon.setVisibility(View.GONE);
	}
    
	/**
	 * None of the update callbacks touches views directly; each posts a nested task through
	 * TaskExecutor.
	 */
	@Override
	public final void onAppUpdateProgress(final String message) {
		TaskExecutor.getInstance().post(new ShowMessageTask(this, message));
	}

	@Override
	public final void onAppUpdateStart() {
		TaskExecutor.getInstance().post(new HideUpdateTask(this));
	}

	@Override
	public final void onAppUpdateEnd() {
		TaskExecutor.getInstance().post(new ShowUpdateTask(this));
	}

	@Override
	public final void onAppUpdateError() {
		TaskExecutor.getInstance().post(new UpdateDoneTask(this));
	}

	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.btn_question:
			intent = new Intent(this, QuestionBackActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_check_app_update:
			// A click clears the new-version mark both in the manager and on screen.
			AppUpdateManager.getInst().setShouldShowNewSign(false);
			updateSign.setVisibility(View.GONE);
			// A click is ignored only while a manual update is running; a running automatic update
			// doesn't stop a manual check.
			if (AppUpdateManager.getInst().isRunning() == true) {
				if (AppUpdateManager.getInst().getUpdateType() == AppUpdateType.MANUAL) {
					break;
				}
			}
			// One object serves as both callbacks of the manual check.
			UpdateCallback callback = new UpdateCallback(this);
			AppUpdateManager.getInst().doManualCheckEx(this, callback, callback);
			break;
		case R.id.im_about:
			// three taps within the delay open the information page
			++clickCount;
			// The first tap opens a four-second window. Taps at 0 s, 1 s and 2 s open the page.
			// For taps at 0 s and 5 s, the count is reset at 4 s, so the second tap counts as a
			// first tap and starts a new window.
			if (clickCount == 1) {
				TaskExecutor.getInstance().postDelayed(resetClickCountTask, 4000L);
			}
			if (clickCount == 3) {
				TaskExecutor.getInstance().cancel(resetClickCountTask);
				clickCount = 0;
				intent = new Intent(this, InfomationActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSlideContentView(R.layout.about_layout);

		appInfo = ServiceLocator.getInstance().getAppInfo();

		checkUpdateLeftText = (TextView) findViewById(R.id.check_update_tv_left);
		checkUpdateRightText = (TextView) findViewById(R.id.check_update_tv_right);
		checkUpdateRightIcon = (ImageView) findViewById(R.id.check_update_iv_right);
		updateRowA = findViewById(R.id.btn_question);
		updateRowA.setOnClickListener(this);
		updateRowB = findViewById(R.id.btn_check_app_update);
		updateRowB.setOnClickListener(this);
		updateSign = findViewById(R.id.check_update_new_sign);

		buildText = (TextView) findViewById(R.id.tv_build);
		// The version name must contain a dot, or substring throws. For "2.5.123" the line is
		// "2.5", then the version label, then " (build 123)".
		String version = appInfo.getVersionName();
		buildText.setText(String.format("%s%s (build %d)", 
				version.substring(0,
						version.lastIndexOf('.')).trim(), appInfo.getVersionLabel(),
				getMinorVersion(appInfo.getVersionName())));
		TextView sysInfo = (TextView) findViewById(R.id.sys_info);
		StringBuilder sysInfoStr = new StringBuilder();
		// Built as the release number, the keyword data date, then the two number-library dates,
		// joined by "/".
		sysInfoStr.append("发布号" + appInfo.getReleaseNumber());
		
		{
			// The service registered for the class is used as a RecordCache; the time of its
			// record's date is formatted.
			long millis = ((RecordCache) ServiceLocator.getInstance().getService(KeywordStore.class))
					.getRecord().getDate().getTime();
			sysInfoStr.append(String.format("%s%s", 
					"/关键词",
					formatDate(millis)));
		}
		{
			ServiceLocator locator = ServiceLocator.getInstance();
			long aprMillis = ((RecordCache) locator.getService(CallInfoLookup.class)).getRecord()
					.getDate().getTime();
			long cmccMillis = ((RecordCache) locator.getService(ContactNameService.class)).getRecord()
					.getDate().getTime();
			// A time of zero or less shows the fixed text "13.01.01" instead of a formatted date.
			sysInfoStr.append(String.format("%s%s%s%s", 
					"/号码库",
					aprMillis <= 0 ? "13.01.01" : formatDate(aprMillis),
					"/",
					cmccMillis <= 0 ? "13.01.01" : formatDate(cmccMillis)));
		}
		sysInfo.setText(sysInfoStr.toString());
		aboutIcon = (ImageView) findViewById(R.id.im_about);
		aboutIcon.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Taps from before the pause don't count toward the three.
		clickCount = 0;
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The new-version mark follows the manager's flag each time the screen starts.
		if (AppUpdateManager.getInst().shouldShowNewSign()) {
			updateSign.setVisibility(View.VISIBLE);
		} else {
			updateSign.setVisibility(View.GONE);
		}
		// The row returns to the arrow and the default check text.
		if (checkUpdateRightIcon.getVisibility() != View.VISIBLE) {
			checkUpdateRightText.setVisibility(View.GONE);
			checkUpdateRightIcon.setVisibility(View.VISIBLE);
		}
		checkUpdateLeftText.setTextColor(getResources()
				.getColor(R.color.slg_list_font_color_deep));
		checkUpdateLeftText.setText(getString(R.string.check_update));
	}

	@Override
	protected void onStop() {
		// A running update keeps its progress text; otherwise the row is reset, with a different
		// text colour than onStart uses.
		if (AppUpdateManager.getInst().isRunning() == false) {
			if (checkUpdateRightIcon.getVisibility() != View.VISIBLE) {
				checkUpdateRightText.setVisibility(View.GONE);
				checkUpdateRightIcon.setVisibility(View.VISIBLE);
			}
			checkUpdateLeftText.setTextColor(getResources().getColor(
					R.color.manual_update_default));
			checkUpdateLeftText.setText(R.string.check_update);
		}
		super.onStop();
	}

	/** Shows the download's progress text in place of the arrow. */
	static final class ShowMessageTask implements Runnable {
		private final AboutActivity activity;
		private final String message;

		ShowMessageTask(AboutActivity activity, String message) {
			this.activity = activity;
			this.message = message;
		}

		public void run() {
			// The progress message takes the arrow's place.
			showUpdateRightText(activity);
			activity.checkUpdateRightText.setText(message);
		}
	}

	/** A download starts: the new-version mark goes, the row shows its progress. */
	static final class HideUpdateTask implements Runnable {
		private final AboutActivity activity;

		HideUpdateTask(AboutActivity activity) {
			this.activity = activity;
		}

		public void run() {
			activity.updateSign.setVisibility(View.GONE);
			showUpdateRightText(activity);
			activity.checkUpdateLeftText.setText(R.string.msg_upgrade_app_downloading);
			// The right text starts at 0% and is replaced by later progress messages.
			activity.checkUpdateRightText.setText("0%");
		}
	}

	/** The download finished: the row shows so. */
	static final class ShowUpdateTask implements Runnable {
		private final AboutActivity activity;

		ShowUpdateTask(AboutActivity activity) {
			this.activity = activity;
		}

		public void run() {
			showUpdateRightText(activity);
			activity.checkUpdateLeftText.setText(R.string.msg_upgrade_app_download_finished);
			activity.checkUpdateRightText.setText("100%");
		}
	}

	/** The update ended without a new version installed: the arrow comes back with the failure text. */
	static final class UpdateDoneTask implements Runnable {
		private final AboutActivity activity;

		UpdateDoneTask(AboutActivity activity) {
			this.activity = activity;
		}

		public void run() {
			// The arrow is restored while the left text turns to the error colour and failure
			// message.
			showUpdateRightIcon(activity);
			activity.checkUpdateLeftText.setTextColor(activity.getResources().getColor(
					R.color.manual_update_error));
			activity.checkUpdateLeftText.setText(R.string.msg_upgrade_app_download_fail);
		}
	}

	/** Ends the window of the three taps on the icon. */
	static final class ClickResetTask implements Runnable {
		private final AboutActivity activity;

		ClickResetTask(AboutActivity activity) {
			this.activity = activity;
		}

		public void run() {
			resetClickCount(activity);
		}
	}

	/** The manual check's answer: a new version is downloaded with this screen listening; none hides the text. */
	static final class UpdateCallback implements AppUpdateCallbackUpdateInfo,
			com.evrovan.valdatra.app.settingnewstyle.AboutActivity.NoUpdateCallback {
		private final AboutActivity activity;

		UpdateCallback(AboutActivity activity) {
			this.activity = activity;
		}

		public void onUpdateInfo(AppUpdateInfo info) {
			// Passing the activity as callback routes the download's start, progress, end and
			// error back to the four on* methods.
			AppUpdateManager.getInst().doManualUpdate(info, activity);
		}

		public void onCheckDone() {
			// No new version: only the right-hand text is hidden, and the arrow state is left as
			// it is.
			hideUpdateRightText(activity);
		}
	}
}
