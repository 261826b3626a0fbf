/*
 * Passes incoming-call phone-state callbacks to the shared FlurryReporter2 after the base listener
 * handles them: setName opens an incoming session, setSubtitle marks it answered, and setCaption
 * ends and reports it.
 */
package com.evrovan.valdatra.app.flurry;

import com.evrovan.valdatra.app.phone.PhoneStateListener;
import com.evrovan.valdatra.core.locator.ServiceLocator;

public class FlurryReporter extends PhoneStateListener {
	
	private FlurryReporter2 getFlurryService(){
		return ServiceLocator.getInstance().get(FlurryReporter2.class);
	}
	
	@Override
	public void setName(String caller) {	
		super.setName(caller);
		getFlurryService().startIncomingCall(caller);
	}

	@Override
	public void setSubtitle(String caller) {
		super.setSubtitle(caller);
		getFlurryService().onCallAnswered(caller);
	}

	@Override
	public void setCaption(String caller) {
		super.setCaption(caller);
		getFlurryService().onCallEnded(caller);
	}
}
