/*
 * An abstract callback that receives a lookup's CallerInfo and an integer flag, with a variant
 * that also passes an in-call count.
 */
package com.evrovan.valdatra.framework.telephony.callstore;

import java.util.concurrent.atomic.AtomicBoolean;

import com.evrovan.valdatra.framework.telephony.model.CallerInfo;

public abstract class LookupCallback {

	public abstract void onLookupResult(CallerInfo callerInfo, int flag);
	
	public abstract void onLookupResultWithCount(CallerInfo callerInfo, int flag, int inCallCount);
	
	private AtomicBoolean running = new AtomicBoolean(false);
}
