/*
 * Callback that receives the NetworkState after connectivity changes.
 */
package com.evrovan.valdatra.core.http;

public interface NetworkChangeListener {
	/**
	 * 网络变化
	 */
	public void onNetworkChanged(NetworkState networkState);
}
