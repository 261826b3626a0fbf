/*
 * Passes outgoing-call callbacks from OutgoingCallAdapter to FlurryReporter2 after the base
 * handling and a verbose log line: setSubtitle opens the outgoing session, and setCaption ends and
 * reports it.
 */
package com.evrovan.valdatra.app.flurry;

import android.util.Log;

import com.evrovan.valdatra.app.phone.OutgoingCallAdapter;
import com.evrovan.valdatra.core.locator.ServiceLocator;

public class FlurryUserTracker extends OutgoingCallAdapter {
	
	private FlurryReporter2 getFlurryService(){
		return ServiceLocator.getInstance().get(FlurryReporter2.class);
	}
	
	@Override
	public void setSubtitle(String caller) {
		super.setSubtitle(caller);
		Log.v("DEMO", "onOffHook:" + caller);
		getFlurryService().onOutgoingStart(caller);
	}

	@Override
	public void setCaption(String caller) {
		super.setCaption(caller);	
		Log.v("DEMO", "onHangUp:" + caller);	
		getFlurryService().onOutgoingEnd(caller);
	}

}
