package com.evrovan.valdatra.app.phone;

import com.evrovan.valdatra.framework.telephony.call.StateHolder;
import com.evrovan.valdatra.framework.telephony.call.TelephonyListener;

/**
 * 通话状态监听接口，此接口隔离电话状态的变更
 */
public class OutgoingCallAdapter extends CallHandlerBase implements TelephonyListener {

	private StateHolder callSession = new StateHolder();
	public OutgoingCallAdapter() {
		// onStart runs before any subclass field initializers.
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
	}
	
	@Override
	public void setStateHolder(StateHolder session) {
		this.callSession = session;
	}
	
}
