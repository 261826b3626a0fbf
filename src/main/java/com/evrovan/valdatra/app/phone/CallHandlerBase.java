package com.evrovan.valdatra.app.phone;

import android.content.Context;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.locator.ValdatraSystem;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.framework.block.BlockLookup;
import com.evrovan.valdatra.framework.mark.CallLogManager;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterManager;
import com.evrovan.valdatra.framework.pingback.PingBackReporter;
import com.evrovan.valdatra.framework.telephony.CallStateStore;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoCache;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoLookup;

/**
 * Base for call listeners. It caches services from ServiceLocator at construction and keeps a
 * state (1 idle, 2 busy) that dispatch loops read to stop notifying later listeners.
 */
public class CallHandlerBase {
	
	protected CallStateStore callStateManager;
	protected ValdatraSystem serviceContainer;
	protected Context appContext;
	protected ContactService telephonyFeature;
	protected NumberLookup phoneNumberService;
	protected CallInfoLookup telephonyDataStore;
	protected KeyValueStore preferences;
	protected CallInfoCache callEventLogger;
	protected TaskExecutor pingBackLogger;
	protected PingBackReporter networkMonitor;
	protected CallLogManager deviceInfo;
	protected PhoneFilterApi configProvider;
	protected PhoneFilterApi appConfig;
	protected BlockLookup blockLookup;
	
	// 1 为空闲，2 为忙
	private int state;
	/**
	 * Per-listener timeout in milliseconds, 5000 by default. It is only stored here and read back
	 * through getTimeoutMs.
	 */
	private int timeoutMs;
	
	public CallHandlerBase(){
		this.state = 1;
		this.timeoutMs = 5000;
		
		callStateManager = CallStateStore.getInstance();
		serviceContainer = ServiceLocator.getSystem();
		appContext = serviceContainer.getContext();
		telephonyFeature = serviceContainer.getService(ContactService.class);
		phoneNumberService = serviceContainer.getService(NumberLookup.class);
		telephonyDataStore = serviceContainer.getService(CallInfoLookup.class);
		preferences = serviceContainer.getService(KeyValueStore.class);
		callEventLogger = serviceContainer.getService(CallInfoCache.class);
		pingBackLogger = serviceContainer.getService(TaskExecutor.class);
		networkMonitor = serviceContainer.getService(PingBackReporter.class);
		deviceInfo = serviceContainer.getService(CallLogManager.class);
		configProvider = serviceContainer.getService(PhoneFilterApi.class);
		// Fetched under the PhoneFilterManager key and cast, so it may be a different object from
		// configProvider.
		appConfig = (PhoneFilterApi) serviceContainer.getService(PhoneFilterManager.class);
		blockLookup = serviceContainer.getService(BlockLookup.class);
	}
	
	/**
	 * Looks the service up on every call rather than returning the field cached in the
	 * constructor.
	 */
	protected NumberLookup getPhoneNumberService() {
		return serviceContainer.getService(NumberLookup.class);
	}
	
	/**
	 * Empty hook. Subclasses call it from their constructors, before their own field initializers
	 * have run.
	 */
	protected void onStart() {
		
	}
	
	public void setTimeoutMs(int timeout) {
		this.timeoutMs = timeout;
	}
	
	/**
	 * While busy, any dispatch loop that reaches this listener stops after notifying it.
	 */
	protected void markBusy() {
		this.state = 2;
	}
	
	protected void markIdle() {
		this.state = 1;
	}
	
	protected int getTimeoutMs() {
		return this.timeoutMs;
	}
	
	protected int getListenerState() {
		return this.state;
	}
	
	protected void onStop() {
		
	}
}
