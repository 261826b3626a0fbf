package com.evrovan.valdatra.app.phone;

import com.evrovan.valdatra.framework.telephony.call.StateHolder;
import com.evrovan.valdatra.framework.telephony.call.TelephonyEventListener;

/**
 * 电话状态监听接口，此接口隔离电话状态的变更
 */
public class PhoneStateListener extends CallHandlerBase implements TelephonyEventListener {

	/**
	 * PhoneState replaces this before each ringing dispatch. The initial holder serves when no
	 * ring was seen.
	 */
	private StateHolder callSession = new StateHolder();
	public PhoneStateListener() {
		// onStart runs from the constructor, before any subclass field initializers.
		onStart();
	}
	
	@Override
	public int getTimeoutMs() {
		return super.getTimeoutMs();
	}
	
	@Override
	public int getListenerState() {
		return super.getListenerState();
	}
	
	@Override
	public void setSubtitle(String number) {
	}
	
	@Override
	public void setCaption(String number) {
		// The end of a call triggers onStop. Ringing and connected are no-ops here.
		onStop();
	}
	
	@Override
	public void setName(String number) {	
	}
	
	@Override
	public void setStateHolder(StateHolder session) {
		this.callSession = session;
	}
	
	public StateHolder getCallSession() {
		return this.callSession;
	}
}
