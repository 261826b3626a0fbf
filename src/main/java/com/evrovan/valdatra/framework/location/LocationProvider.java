package com.evrovan.valdatra.framework.location;

import com.evrovan.valdatra.framework.network.AppInfo;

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

	public AppInfo getUrl() {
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
