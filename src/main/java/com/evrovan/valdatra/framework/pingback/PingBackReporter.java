package com.evrovan.valdatra.framework.pingback;

/**
 * Counts usage events by key, for the pingback report.
 */
public interface PingBackReporter {
	void increamentPingBackCount(String key);
}
