/*
 * Read-only view of the current network: whether it is connected, whether it is Wi-Fi or mobile,
 * and a type name.
 */
package com.evrovan.valdatra.core.http;

/**
 * indicates network state tools.
 */
public interface NetworkState {
	public boolean isConnected();
	public boolean isWifi();
	public boolean isMobile();
	
	public String getTypeName();
}
