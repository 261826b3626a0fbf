/*
 * Holds call statistics for one number behind getters, with a toString for logging; no field has a
 * setter in this class.
 */
package com.evrovan.valdatra.framework.telephony.callstore;

public class CallStats {
	private int type;
	private long lastCallDuring;
	private long lastCallTime;
	private int inCallCount;

	/**
	 * A call is valid only when type is 1 and the last duration is positive; for example, type 1
	 * with duration 0 gives false.
	 */
	public boolean isValidCall() {
		return type == 1 && lastCallDuring > 0;
	}

	public long getLastCallDuring() {
		return lastCallDuring;
	}

	public long getLastCallTime() {
		return lastCallTime;
	}

	public int getInCallCount() {
		return inCallCount;
	}

	@Override
	public String toString() {
		return "type:" + type + " lastCallDuring:" + lastCallDuring + " lastCallTime:" +  lastCallTime + " inCallCount:" + inCallCount;
	}
}
