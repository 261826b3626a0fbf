package com.evrovan.valdatra.app.result;

import com.evrovan.valdatra.app.util.Reserved;

/**
 * The answer of a sync step: a status code (iCronusSyncHelper's STATUS_* values) and the data
 * that came with it, or null.
 */
public class OperationResult extends Reserved {
	public final int code;
	public final Object data;

	public OperationResult(int code, Object data) {
		this.code = code;
		this.data = data;
	}
}
