/*
 * Reacts to phone-state callbacks from its base class to offer a quick-mark screen after calls
 * with unknown numbers. setSubtitle counts non-empty values in preferences, and onStop resets the
 * count. When the count is at least one and the number is a stranger, setCaption schedules a
 * delayed lookup and launches the mark activity if shouldShowMiniMark passes. The decisions use
 * the hook-off time from the call state and services held by the base class.
 */
package com.evrovan.valdatra.app.mark;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.valdatra.app.security2.FeatureSwitch;
import com.evrovan.valdatra.app.flurry.FlurryReporter2;
import com.evrovan.valdatra.app.mark.mini2.MiniMarkActivity;
import com.evrovan.valdatra.app.phone.PhoneStateListener;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

public class MarkHandler extends PhoneStateListener {
	public MarkHandler() {
      // Timeout given to the base class: two seconds.
      setTimeoutMs(2 * 1000);
	}

	private void setHookOffCount(int count) {
		// Kept in preferences, so the count lasts across callbacks until onStop resets it.
		preferences.putInt("key_hook_off_count", count);
	}

	private int getHookOffCount() {
		return preferences.getInt("key_hook_off_count", 0);
	}

	/**
	 * Names are ignored; only the subtitle and caption drive this handler.
	 */
	@Override
	public void setName(String nm) {
	}

	@Override
	public void setSubtitle(String val) {
		if(!TextUtils.isEmpty(val)) {
			int hookOffCount = getHookOffCount() + 1;
			setHookOffCount(hookOffCount);
		}
	}
	
	@Override
	protected void onStop() {
		setHookOffCount(0);
	} 

	private void scheduleMarkCheck(final String number) {
		// After ten seconds the delayed callback only submits the lookup to the executor; any
		// failure there is printed and dropped.
		pingBackLogger.postDelayed(new Runnable() {
			@Override
			public void run() {
				pingBackLogger.execute(new Runnable() {
					@Override
					public void run() {
						try {
							callEventLogger.obtainHandle(number, 9L);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
		}, 10 * 1000L);
	}
	
	@Override
	public void setCaption(String number) {
		if (!TextUtils.isEmpty(number)) {
			// A count of at least one means setSubtitle has seen a non-empty value since the last
			// stop.
			if(getHookOffCount() >= 1 && isStrangerNumber(number)) {
				scheduleMarkCheck(number);
				long startAt = callStateManager.getTimeInCallHookoff();
				// Duration is now minus the hook-off time; for a hook-off 5 seconds ago this is
				// 5000 ms, passed on as 5 seconds.
				showMiniMarkIfNeeded(number , startAt , System.currentTimeMillis() - startAt);
			}
		}
		// The base class gets the caption whether or not a mark was offered.
		super.setCaption(number);
	}
	
	private boolean isStrangerNumber(String rawNumber) {
		boolean res = false;
		// Defaults to on when never written; when it is off, no number counts as a stranger.
		boolean flag = SharedPrefs.getInstance().getBoolean("mark_stranger_switch", true);	
		if(flag) {
			PhoneNumberInfo info = phoneNumberService.lookupByNumber(rawNumber);
			// A number counts as a stranger only if it has no display name, a type other than 4
			// and no stored caller info.
			if(!telephonyFeature.hasDisplayName(info) && info.getType() != 4) {
				if(telephonyDataStore.queryCallerInfo(info) == null) {
					res = true;
				}
			} 
		}
		return res;
	}
	
	private void showMiniMarkIfNeeded(String number, long ts , Long duration) {
		
		Log.i("watch_dog" , "show mini needed");
		
		if(shouldShowMiniMark(number , duration)) {
			// Integer division turns milliseconds into whole seconds, dropping the remainder.
			launchMiniMark(number, ts, (int)(duration / 1000));
			MarkManager.getInstance().enableNumberMark();
		}
	}

	public void launchMiniMark(final String number, long ts, long duration) {
		try {
			final Intent intent = new Intent(serviceContainer.getContext(),
					MiniMarkActivity.class);
			// NEW_TASK lets the start run from a context that is not an activity; CLEAR_TOP brings
			// an existing mark screen in the task forward instead of stacking another.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("data_number", number);
			intent.putExtra("mark_source", 1);
			intent.putExtra("mark_call_time", String.valueOf(ts));
			intent.putExtra("mark_call_duration", String.valueOf(duration));
			// The pingback, the tracked event and the activity start all run together after the
			// delay from getMiniMarkDelay.
			pingBackLogger.postDelayed(new Runnable() {
				@Override
				public void run() {
					networkMonitor.increamentPingBackCount("popMk_C");
					getFlurryTracker().recordSourceEvent("用户标记_用户标记开始", "来电弹窗");
					serviceContainer.getContext().startActivity(intent);
				}
			} , getMiniMarkDelay());
		} catch (Exception ex) {
			// Ignore errors here.
		}
	}

	private FlurryReporter2 getFlurryTracker() {
		return ServiceLocator.getInstance().getService(FlurryReporter2.class);
	}

	private static long getMiniMarkDelay() {
		// One second when the feature switch reports that app installed, otherwise immediate.
		return FeatureSwitch.hasInstalledSecurityApp() ? 1000 : 0;
	}

	private boolean shouldShowMiniMark(final String number, Long duration) {
		// All conditions must hold: more than four characters, marking enabled, a positive
		// duration, the number not contained in deviceInfo, fewer than two counted entries for it,
		// and not blocked.
		return number != null && number.length() > 4
				&& MarkManager.getInstance().isNumberNeedMark()
				&& duration > 0
				&& !deviceInfo.containsNumber(number)
				&& deviceInfo.countByNumber(number) < 2
				&& !configProvider.isNumberBlocked(number);
	}

}
