package com.evrovan.valdatra.app.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.CallStateStore;
import com.evrovan.valdatra.framework.telephony.call.TelephonyEventListener;
import com.evrovan.valdatra.framework.telephony.call.TelephonyHost;
import com.evrovan.valdatra.framework.telephony.call.TelephonyListener;

/**
 * Records outgoing calls and, on API levels above 23, turns phone-state broadcasts into listener
 * callbacks. The in-call number and flag live in SharedPrefs rather than fields, so the state
 * carries from one broadcast to the next.
 */
public class CallEventReceiver extends BroadcastReceiver {
	
	private static String inCallNumberKey = "incal_number_key";
	private static String inCallFlagKey = "incal_flag_key";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
			//拨出电话
			String outCallNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			// Dialed service codes matched by isSpecialCallCode leave no outgoing-call state. A
			// null or empty number is not filtered here and is still recorded.
			if (!TextUtils.isEmpty(outCallNumber)
					&& PhoneCallHelper.isSpecialCallCode(outCallNumber))
				return;
			
			//存储拨出信息
			CallStateStore callStoreState = CallStateStore.getInstance();
			callStoreState.setCallType(2);
			callStoreState.setCallState(2);
			callStoreState.setOutCallNumber(outCallNumber);
			// The dial time stands in as the outgoing hook-off time; nothing later in this
			// receiver updates it.
			callStoreState.setTimeOutCallHookoff(System.currentTimeMillis());
			
			//填充通话状态监听器信息
			TelephonyHost telHost = ServiceLocator.getSystem().getService(TelephonyHost.class);
			// Listeners are notified in array order. One reporting state 2 (busy) stops the loop,
			// so listeners after it are not notified.
			for (TelephonyListener li : telHost.getItems()) {
				li.setSubtitle(outCallNumber);
				if (li.getListenerState() == 2) break;
			}
			return;
			
		} else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			//版本大于23，使用来电号码填充信息
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Branches on the call state at the time of receipt, not on the broadcast's own state
			// extra.
			switch (telephony.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				String inCallNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			
				// A ringing broadcast without a number leaves the flag unset, so the following
				// OFFHOOK and IDLE dispatch nothing.
				if (!TextUtils.isEmpty(inCallNumber)) {
					//接收到来电，存储来电信息
					saveInCallFlag(true);
					dispatchIncomingNumber(inCallNumber);
					saveInCallNumber(inCallNumber);
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				//通话建立，通话接通
				if (getInCallFlag()) {
					// Only calls flagged by an earlier RINGING get a connected dispatch; outgoing
					// calls arrive here with the flag false.
					dispatchCallConnected(getInCallNumber());
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				//通话结束
				if (getInCallFlag()) {
					dispatchCallEnded(getInCallNumber());
				}
				// Cleared on every IDLE, flagged or not, so a stored number cannot carry into the
				// next call.
				saveInCallNumber(null);
				saveInCallFlag(false);
				break;
			}
		}
	}
	
	private void saveInCallNumber(String number) {
		SharedPrefs.getInstance().putString(inCallNumberKey, number);
	}
	
	private String getInCallNumber() {
		return SharedPrefs.getInstance().getString(inCallNumberKey, null);
	}
	
	private void saveInCallFlag(boolean flag) {
		SharedPrefs.getInstance().putBoolean(inCallFlagKey, flag);
	}
	
	private boolean getInCallFlag() {
		return SharedPrefs.getInstance().getBoolean(inCallFlagKey, false);
	}
	
	
	/**
	 * setCaption marks the end of a call, setSubtitle the connection and setName the ring. All
	 * three stop at a listener in state 2.
	 */
	private void dispatchCallEnded(String number) {
		for (TelephonyEventListener li : getCallListeners()) {
			li.setCaption(number);
			if (li.getListenerState() == 2) break;
		}
	}
	
	private void dispatchCallConnected(String number) {
		for (TelephonyEventListener li : getCallListeners()) {
			li.setSubtitle(number);
			if (li.getListenerState() == 2) break;
		}
	}
	
	private void dispatchIncomingNumber(String number) {
		for (TelephonyEventListener li : getCallListeners()) {
			li.setName(number);
			if (li.getListenerState() == 2) break;
		}
	}
	
	/**
	 * Looked up on each dispatch, so the current named listeners are used.
	 */
	private TelephonyEventListener[] getCallListeners() {
		TelephonyHost telHost = ServiceLocator.getSystem().getService(TelephonyHost.class);
		return telHost.getNamedItems();
	}
}
