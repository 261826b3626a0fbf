package com.evrovan.valdatra.app.freecall.caller;

import com.evrovan.valdatra.app.freecall.engine.CallEngine;

/**
 * The one call engine of the free calls, shared by the connection service (which tells it when a
 * call ends) and the call screen (which drives it).
 */
public final class CallStateHelperFactory {
	private static CallEngine engine;

	private CallStateHelperFactory() {
	}

	public static synchronized CallStateHelper getEngine() {
		if (engine == null) {
			engine = new CallEngine();
		}
		return engine;
	}
}
