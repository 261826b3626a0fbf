/*
 * Handles incoming-call state callbacks from PhoneStateListener. On ring, it stamps a new session
 * tag into preferences, starts listening for screen-off and posts a task that shows the call
 * screen. On off-hook, it removes the receiver and dismisses the screen; on hang-up it does the
 * same and also posts a task that reports the call end with the stored tag. Tasks go through the
 * inherited pingBackLogger, with a delay that depends on device model, on the camera app being on
 * top, and on whether a security app is installed. Screen-off during ringing sets the
 * user-mutes-ring preference that CallShowRingController reads, and unregistering clears it.
 */
package com.evrovan.valdatra.app.callshow.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.evrovan.valdatra.app.callshow.CallShowManager;
import com.evrovan.valdatra.app.callshow.CallShowRingController;
import com.evrovan.valdatra.app.security2.FeatureSwitch;
import com.evrovan.valdatra.app.phone.PhoneStateListener;
import com.evrovan.valdatra.app.util.PackageHelper;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.call.CallOperator;
import com.evrovan.valdatra.app.util.DebugLog;

public class IncomingCallListener extends PhoneStateListener{
	private BroadcastReceiver screenOffReceiver = null;
	private CallOperator phoneStateMonitor;
	/**
	 * May be null; then the hang-up callback passed to the call screen does nothing.
	 */
	public IncomingCallListener(CallOperator phoneStateMonitor) {
		this.phoneStateMonitor = phoneStateMonitor;
	}
	@Override
	public void setSubtitle(String phoneNumber) {
		DebugLog.log("offhook");
		unregisterScreenOffReceiver();
		CallShowManager.getInstance().dismiss();
	}

	@Override
	public void setCaption(String phoneNumber) {
		DebugLog.log("hangup");
		unregisterScreenOffReceiver();
		CallShowManager.getInstance().dismiss();
		// Uses the tag stamped at the last ring, or -1 if none was ever stored; type 2 makes the
		// task report the call end.
		DelayedRingTask task = new DelayedRingTask(phoneNumber, SharedPrefs.getInstance().getLong(KEY_IN_CALL_SHOW_V_TAG, -1L), 2);
		pingBackLogger.postDelayed(task, 0L);
	}

	private static final String KEY_IN_CALL_SHOW_V_TAG = "key_in_call_show_v_tag";

	/**
	 * Type 2 reports the call end; any other type shows the call screen. The tag is the ring
	 * timestamp passed through to CallShowManager.
	 */
	class DelayedRingTask implements Runnable {
		long tag;
		String number;
		private int type;
		public DelayedRingTask(String number, long tag, int type) {
			this.tag = tag;
			this.number = number;
			this.type = type;
		}

		@Override
		public void run() {
			if (type == 2) { // hang up
				CallShowManager.getInstance().onCallEnd(number, tag);
			} else {
				// Passes true, the current session status, the tag and a callback that hangs up
				// through phoneStateMonitor and records that the app hung up.
				CallShowManager.getInstance().show(number, true, getCallSession().getStatus(), tag, new Runnable() {
					
					@Override
					public void run() {
						try {
							if (phoneStateMonitor != null) {
								phoneStateMonitor.hangUp();
								callStateManager.setHangUpByApp(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	private void goHome(){  
		try{
			Intent mHomeIntent = new  Intent();  
			// NEW_TASK is required because the home screen is started from the application
			// context.
			mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mHomeIntent.setAction(Intent.ACTION_MAIN);  
			mHomeIntent.addCategory(Intent.CATEGORY_HOME);  
			appContext.startActivity(mHomeIntent);  
		} catch(Exception e){
			e.printStackTrace();
		}
	}  

	@Override
	public void setName(String phoneNumber) {
		DebugLog.log("ring");
		// update v_tag
		SharedPrefs.getInstance().putLong(KEY_IN_CALL_SHOW_V_TAG, System.currentTimeMillis());
		registerScreenOffReceiver();
		if(!TextUtils.isEmpty(phoneNumber)){
			// Reads back the value just written, so the task carries this ring's timestamp.
			long v_tag = SharedPrefs.getInstance().getLong(KEY_IN_CALL_SHOW_V_TAG, -1L);
			DelayedRingTask task = new DelayedRingTask(phoneNumber, v_tag, 1);
			// Delays: this model waits 1500 ms after going home when the camera app is on top,
			// else 1400 ms; other devices use 0 ms without a security app and 1100 ms with one.
			if ("KINGSUN-S8".equalsIgnoreCase(Build.MODEL)) {
				if (PackageHelper.isTopActivity(appContext, "com.android.camera2")) {
					goHome();
					pingBackLogger.postDelayed(task, 1500);
				} else {
					pingBackLogger.postDelayed(task, 1400);
				}
			} else if (!(FeatureSwitch.hasInstalledSecurityApp())) {
				pingBackLogger.postDelayed(task, 0);
			} else {
				pingBackLogger.postDelayed(task, 1100);
			}
		}
	}

	/**
	 * The receiver object is created once but registered on every ring; a registration failure is
	 * printed and ignored.
	 */
	private void registerScreenOffReceiver() {
		if (screenOffReceiver == null) {
			screenOffReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					CallShowRingController.setUserMutesRing(true);
				}
			};
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.setPriority(Integer.MAX_VALUE);
		try {
			ServiceLocator.getInstance().getContext().registerReceiver(screenOffReceiver,
					filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterScreenOffReceiver() {
		// The mute flag is cleared even when no receiver is registered.
		CallShowRingController.setUserMutesRing(false);
		if (screenOffReceiver != null) {
			ServiceLocator.getInstance().getContext().unregisterReceiver(screenOffReceiver);
			screenOffReceiver = null;
		}
	}
}
