/*
 * Process-wide singleton that stores the chosen call-refusal action as an int under "refuse_call"
 * in the CounterStore.
 */
package com.evrovan.valdatra.app.setting;

import com.evrovan.valdatra.app.util.CounterStore;
import com.evrovan.valdatra.core.locator.ServiceLocator;

public class RefuseCallSetting {

	private static final RefuseCallSetting INSTANCE = new RefuseCallSetting();

	public static RefuseCallSetting getInstance() {
		return INSTANCE;
	}

	/**
	 * Looked up once, when the class builds INSTANCE, and then reused by every call.
	 */
	private final CounterStore prefs = ServiceLocator.getInstance().getService(CounterStore.class);

	public void setRefuseMode(final int action) {
		prefs.putInt("refuse_call", action);
	}


	private RefuseCallSetting() {
	}

}
