/*
 * Shows the call screen for outgoing calls and reports their end, in the same way as
 * IncomingCallListener. setSubtitle stamps a new tag and posts a show task, delayed 1100 ms when a
 * security app is installed and immediate otherwise; empty numbers show nothing. setCaption
 * dismisses the screen and posts an end task carrying the stored tag, or -1 if none was stored.
 */
package com.evrovan.valdatra.app.callshow.listener;

import android.text.TextUtils;

import com.evrovan.valdatra.app.callshow.CallShowManager;
import com.evrovan.valdatra.app.security2.FeatureSwitch;
import com.evrovan.valdatra.app.phone.OutgoingCallAdapter;
import com.evrovan.valdatra.app.util.SharedPrefs;

public class OutgoingCallListener extends OutgoingCallAdapter{
	@Override
	public void setSubtitle(String outgoingNumber) {
		if(!TextUtils.isEmpty(outgoingNumber)){
    		SharedPrefs.getInstance().putLong(KEY_OUT_CALL_SHOW_V_TAG, System.currentTimeMillis());
    		long v_tag = SharedPrefs.getInstance().getLong(KEY_OUT_CALL_SHOW_V_TAG, -1L);
    		DelayedDialTask task = new DelayedDialTask(outgoingNumber, v_tag, 1);
    		pingBackLogger.postDelayed(task, FeatureSwitch.hasInstalledSecurityApp() ? 1100L : 0L);
    	}
	}

	@Override
	public void setCaption(String outgoingNumber) {
		CallShowManager.getInstance().dismiss();
		DelayedDialTask task = new DelayedDialTask(outgoingNumber, SharedPrefs.getInstance().getLong(KEY_OUT_CALL_SHOW_V_TAG, -1L), 2);
		pingBackLogger.postDelayed(task, 0);
	}
	
	private static final String KEY_OUT_CALL_SHOW_V_TAG = "key_out_call_show_v_tag";
	
	class DelayedDialTask implements Runnable {
    	long tag;
    	String number;
    	private int type;
    	public DelayedDialTask(String number, long tag, int type) {
    		this.tag = tag;
    		this.number = number;
    		this.type = type;
		}

		@Override
		public void run() {
			if (type == 2) { //hang up
				CallShowManager.getInstance().onCallEnd(number, tag);
			} else {
				// Passes false and -1 where the incoming task passes true and the session status,
				// and gives no hang-up callback.
				CallShowManager.getInstance().show(number, false, -1, tag, null);
			}
		}
    }
}
