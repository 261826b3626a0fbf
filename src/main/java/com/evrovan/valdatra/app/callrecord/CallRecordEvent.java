package com.evrovan.valdatra.app.callrecord;

import java.io.Serializable;

/**
 * What changed in the call log, sent as the "call_logr_efresh_type" extra of a
 * "notify_call_log_refresh" broadcast: type 1 when a number's records were deleted, 2 when the
 * number was marked.
 */
public class CallRecordEvent implements Serializable {
	public final int type;
	public final String number;

	public CallRecordEvent(int type, String number) {
		this.type = type;
		this.number = number;
	}
}
