/*
 * Keeps the location, task, HTTP, contact, number-lookup, network and ping-back collaborators
 * handed to its constructor, plus a CompositeCodec that it creates itself.
 */
package com.evrovan.valdatra.framework.recognize.quicktype;

import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.framework.location.LocationProvider;
import com.evrovan.valdatra.framework.network.CompositeCodec;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.pingback.PingBackReporter;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;

public class QuickTypeServiceImpl implements QuickTypeService {
	private LocationProvider accountInfo;
	private NumberLookup telephonyLookup;
	private ContactService contactResolver;
	private NetworkMonitor deviceInfo;
	/**
	 * Created here rather than passed in, so each instance has its own codec.
	 */
	private CompositeCodec signer = new CompositeCodec();
	private HttpClient2 requester;
	private TaskExecutor clientInfo;
	private PingBackReporter statsReporter;

	/**
	 * The parameter order differs from the field order. The TaskExecutor comes second and is
	 * stored in clientInfo, and the HttpClient2 comes third and is stored in requester. Callers
	 * must pass them in exactly this order.
	 */
	public QuickTypeServiceImpl(LocationProvider accountInfo, TaskExecutor clientInfo,
			HttpClient2 requester, ContactService contactResolver, NumberLookup telephonyLookup,
			NetworkMonitor deviceInfo, PingBackReporter statsReporter) {
		this.accountInfo = accountInfo;
		this.requester = requester;
		this.clientInfo = clientInfo;
		this.contactResolver = contactResolver;
		this.telephonyLookup = telephonyLookup;
		this.deviceInfo = deviceInfo;
		this.statsReporter = statsReporter;
	}

}
