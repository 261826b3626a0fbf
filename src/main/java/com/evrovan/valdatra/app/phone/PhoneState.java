package com.evrovan.valdatra.app.phone;

import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.valdatra.app.debug.DebugTags;
import com.evrovan.valdatra.app.startup.CallOperatorSelector;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.CallStateStore;
import com.evrovan.valdatra.framework.telephony.call.CallOperator;
import com.evrovan.valdatra.framework.telephony.call.StateHolder;
import com.evrovan.valdatra.framework.telephony.call.TelephonyEventListener;
import com.evrovan.valdatra.framework.telephony.call.TelephonyHost;
import com.evrovan.valdatra.framework.telephony.call.TelephonyListener;
import com.evrovan.valdatra.framework.telephony.call.TelephonyState;

/**
 * 通话状态监听
 */
public class PhoneState extends TelephonyState {
	
	/**
	 * Catches everything, so a failing listener cannot escape the system callback.
	 */
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		try {
			handleCallState(state, incomingNumber);
		} catch(Exception e) {
			Log.d(DebugTags.DEBUG_TAG_PHONE_STATE, "Exception Happend In Listener");
			e.printStackTrace();
		}
	}

	private void handleCallState(int state, String incomingNumber) {
		Log.d(DebugTags.DEBUG_TAG_PHONE_STATE, "InCallStateListener: " + state + ", number: " + incomingNumber);
		super.onCallStateChanged(state, incomingNumber);
		
		CallStateStore callStoreState = CallStateStore.getInstance();
		// Outgoing calls are PhoneListener's, unless it has redirected events here; a redirected
		// call is then handled like an incoming one.
		if (callStoreState.isOutgoingCall() && !callStoreState.isCallEventRedirect())
			return;
		
		callStoreState.setCallState(state);
		TelephonyHost telHost = ServiceLocator.getSystem().getService(TelephonyHost.class);
		TelephonyEventListener[] namedItems = telHost.getNamedItems();
		String inCallNumber, outCallNumber;
		switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				callStoreState.setTimeInCallRing(System.currentTimeMillis());
				callStoreState.setCallType(1);
				
				inCallNumber = incomingNumber;

				if (!TextUtils.isEmpty(inCallNumber)) {
					callStoreState.setInCallNumber(inCallNumber);
				}
				
				StateHolder stateHolder = getStateHolder();
				CallOperator activeOperator = CallOperatorSelector.getActiveOperator();
				if (activeOperator != null) {
					// Status 2 when only SIM slot 1 is present and 1 when only slot 0 is present.
					// With both or neither, the holder keeps its status.
					if (!activeOperator.hasSim(0) && activeOperator.hasSim(1)) {
						stateHolder.setStatus(2);
					} else if (activeOperator.hasSim(0) && !activeOperator.hasSim(1)) {
						stateHolder.setStatus(1);
					}
				}
				
				// The holder is set before setName, so each listener has the slot status when it
				// handles the ring.
				for (TelephonyEventListener li : namedItems) {
					li.setStateHolder(stateHolder);
					li.setName(incomingNumber);
					if (li.getListenerState() == 2) break;
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				callStoreState.setTimeInCallHookoff(System.currentTimeMillis());
				// Uses the number saved at RINGING, since OFFHOOK can arrive without one.
				inCallNumber = callStoreState.getInCallNumber();
				for (TelephonyEventListener li : namedItems) {
					li.setSubtitle(inCallNumber);
					if (li.getListenerState() == 2) break;
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// A redirected call may have both numbers set. The incoming end goes to named
				// listeners and the outgoing end to getItems listeners.
				if (callStoreState.isIncomingCall() || callStoreState.isCallEventRedirect()) {
					inCallNumber = callStoreState.getInCallNumber();
					if (!TextUtils.isEmpty(inCallNumber))
						dispatchIncomingCallEnded(namedItems, callStoreState, inCallNumber);
					
					outCallNumber = callStoreState.getOutCallNumber();
					if (!TextUtils.isEmpty(outCallNumber))
						dispatchOutgoingCallEnded(telHost.getItems(), callStoreState, outCallNumber);	
					
					// The store is fully reset only when neither number remains after the
					// dispatches.
					if (TextUtils.isEmpty(callStoreState.getInCallNumber()) 
							&& TextUtils.isEmpty(callStoreState.getOutCallNumber()))
						callStoreState.resetAllCallState();
				}
				break;
		}
	}

	private void dispatchIncomingCallEnded(TelephonyEventListener[] namedItems, CallStateStore callStoreState,
			String inCallNumber) {
		callStoreState.setTimeInCallHangup(System.currentTimeMillis());
		for (TelephonyEventListener li : namedItems) {
			li.setCaption(inCallNumber);
			if (li.getListenerState() == 2) break;
		}
		// Cleared only after the listeners have handled setCaption.
		callStoreState.resetInCallInfo();
	}

	private void dispatchOutgoingCallEnded(TelephonyListener[] items, CallStateStore callStoreState,
			String outCallNumber) {
		callStoreState.setTimeOutCallHangup(System.currentTimeMillis());
		for (TelephonyListener li : items) {
			li.setCaption(outCallNumber);
			if (li.getListenerState() == 2) break;
		}
		callStoreState.resetOutCallInfo();
	}
}
