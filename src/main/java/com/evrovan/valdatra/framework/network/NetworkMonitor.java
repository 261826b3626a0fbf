/*
 * Contract for registering network-change listeners, reading the current NetworkState, and
 * requesting a check whose listener notifications a silent flag can suppress.
 */
package com.evrovan.valdatra.framework.network;

import com.evrovan.valdatra.core.http.NetworkChangeListener;
import com.evrovan.valdatra.core.http.NetworkState;

public interface NetworkMonitor {
	public void addListener(NetworkChangeListener listener);

	public void removeListener(NetworkChangeListener listener);

	public NetworkState getNetworkStatus();

	public void checkNetwork(boolean silent);
}
