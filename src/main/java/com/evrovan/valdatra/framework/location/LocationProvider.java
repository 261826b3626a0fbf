package com.evrovan.valdatra.framework.location;

import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.framework.network.AppInfo;

import java.net.URI;

/**
 * The settings of one server request: its address, and for work that a ConfigLoader repeats, the
 * period between runs, the pause before a retry and the key that keeps the time of the last run.
 */
public class LocationProvider {
	private final AppInfo url;
	private final long period;
	private final long retryInterval;
	private final String key;

	public LocationProvider(AppInfo url) {
		this(url, 0L, 0L, null);
	}

	public LocationProvider(AppInfo url, long period, long retryInterval, String key) {
		this.url = url;
		this.period = period;
		this.retryInterval = retryInterval;
		this.key = key;
	}

	/**
	 * A request of RequestRegistry's default server goes to the server the setting names at the
	 * time of the call, when it is set (the server may start after the request was made).
	 */
	public AppInfo getUrl() {
		String base = System.getProperty(RequestRegistry.SERVER_SETTING);
		if (base != null && RequestRegistry.DEFAULT_HOST.equals(url.getHost())) {
			URI server = URI.create(base);
			return new AppInfo(server.getScheme(), server.getAuthority(), url.getPath());
		}
		return url;
	}

	public long getPeriod() {
		return period;
	}

	public long getRetryInterval() {
		return retryInterval;
	}

	public String getKey() {
		return key;
	}
}
