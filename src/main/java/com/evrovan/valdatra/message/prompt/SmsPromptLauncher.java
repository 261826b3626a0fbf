/*
 * Decides whether a newly received SMS should open the pop-up and, if so, starts SmsPromptActivity
 * with the message as the "sms_prompt_msgnode" extra and counts the showing. The pop-up is skipped
 * when the screen is on, the phone is idle and no pop-up is already on top. It is also skipped
 * when the settings switch stored in SharedPrefs is off. One instance is kept per context handed
 * out by ServiceLocator.
 */
package com.evrovan.valdatra.message.prompt;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.dramelix.bean.MsgNode;
import com.dramelix.telephony.SmsUtils;
import com.dramelix.util.PhoneUtils;

import java.util.List;

public class SmsPromptLauncher {

	private static SmsPromptLauncher sInstance;
	
	private Context context;
	
	/** The launcher of the running Application, which starts the pop-up from its context. */
	public static synchronized SmsPromptLauncher getInstance() {
		// When the locator's context changes, the cached instance is replaced, so activities are
		// started from the current context.
		if (sInstance == null || sInstance.context != ServiceLocator.getInstance().getContext()) {
			sInstance = new SmsPromptLauncher();
		}
		return sInstance;
	}
	
	private SmsPromptLauncher() {
		context = ServiceLocator.getInstance().getContext();
	}
	
	public void showPrompt(final MsgNode msgNode) {
		boolean screen = SmsUtils.isScreenOn2(context);
		boolean phoneIdle = PhoneUtils.isPhoneIdle(context);
		// A message arriving while the pop-up is on top is still sent to it with the screen on; a
		// screen that is off, or a call in progress, also lets the pop-up open.
		if (screen && phoneIdle && !isPromptShowing()) {
			// 屏幕亮着且电话空闲，且提示框未显示时，不弹出提示框
			return ;
		}
		if (isPromptEnabled()){
			final Intent intent = new Intent(context, SmsPromptActivity.class);
			// Needed because the activity is started from a context that is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			final Bundle bundle = new Bundle();
			bundle.putSerializable("sms_prompt_msgnode", msgNode);
			intent.putExtras(bundle);
			intent.putExtra("sms_prompt_is_screen_on", screen);
			context.startActivity(intent);
			reportShowStatus(screen, phoneIdle);
		}
	}
	
	public boolean isPromptShowing() {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top activity of up to five running tasks is checked, so a pop-up covered by
		// another activity in its task counts as not showing.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(5);
		boolean isShowing = false;
		for (ActivityManager.RunningTaskInfo runningTaskInfo : tasks) {
			ComponentName cn = runningTaskInfo.topActivity;
			if (TextUtils.equals(cn.getPackageName(), context.getPackageName())
					&& TextUtils.equals(cn.getClassName(),
							SmsPromptActivity.class.getName())) {
				isShowing = true;
				break;
			}
		}
		return isShowing;
	}
	
	private boolean isPromptEnabled() {
		final String key = context.getString(R.string.settingPref_msgStatusBarPromptSwitcher);
		// A missing setting defaults to on.
		return SharedPrefs.getInstance().getBoolean(key, true);
	}
	
	private void reportShowStatus(boolean screen, boolean phoneIdle) {
		// Every shown pop-up is counted, with extra counters when the screen was off or the phone
		// was not idle.
		PingbackService.getInst().increamentPingBackCount("MSG_Bomb-01");
		if (!screen) {
			PingbackService.getInst().increamentPingBackCount("MSG_Bomb-02");
		}
		if (!phoneIdle) {
			PingbackService.getInst().increamentPingBackCount("MSG_Bomb-04");
		}
	}
	
}
