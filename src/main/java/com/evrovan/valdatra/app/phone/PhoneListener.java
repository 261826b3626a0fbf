package com.evrovan.valdatra.app.phone;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.valdatra.app.debug.DebugTags;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.CallStateStore;
import com.evrovan.valdatra.framework.telephony.call.TelephonyHost;
import com.evrovan.valdatra.framework.telephony.call.TelephonyListener;
import com.evrovan.valdatra.framework.telephony.call.TelephonyState;

/**
 * 通话状态监听
 */
public class PhoneListener extends TelephonyState {
	
	PhoneStateListener phoneListener;

	public PhoneListener(PhoneStateListener listener) {
		this.phoneListener = listener;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		Log.d(DebugTags.DEBUG_TAG_PHONE_STATE, "OutCallStateListener: " + state + ", number: " + incomingNumber);
		
		CallStateStore callStoreState = CallStateStore.getInstance();
		// Acts only during outgoing calls; everything else is PhoneState's.
		if (!callStoreState.isOutgoingCall())
			return;
		
		// A ring after the outgoing hook-off is taken as an incoming call during the outgoing one.
		// From then on, every event is forwarded to PhoneState.
		if (callStoreState.hasTimeOutCallHookoff() 
				&& state == TelephonyManager.CALL_STATE_RINGING)
			callStoreState.enableCallEventRedirect();
		
		if (callStoreState.isCallEventRedirect())
			phoneListener.onCallStateChanged(state, 
					TextUtils.isEmpty(incomingNumber) ? callStoreState.getInCallNumber() : incomingNumber);
		else {
			
			TelephonyHost telHost = ServiceLocator.getSystem().getService(TelephonyHost.class);
			TelephonyListener[] items = telHost.getItems();
			String outCallNumber = callStoreState.getOutCallNumber();
			// Without a redirect only IDLE matters. It reports the end to getItems listeners, then
			// clears the outgoing info and all call state.
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					callStoreState.setCallState(state);
					callStoreState.setTimeOutCallHangup(System.currentTimeMillis());
					for (TelephonyListener li : items) {
						li.setCaption(outCallNumber);
						if (li.getListenerState() == 2) break;
					}
					callStoreState.resetOutCallInfo();
					callStoreState.resetAllCallState();
					break;
			}
			
		}
	}
}
