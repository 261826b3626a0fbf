/*
 * Base class for search actions: each subclass implements execute, and isNetworkAvailable lets a
 * subclass check connectivity through the registered NetworkMonitor before opening network-backed
 * screens.
 */
package com.evrovan.valdatra.app.search.action.handler;

import android.content.Context;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.network.NetworkMonitor;

public abstract class SearchAction {
	public abstract void execute(final Context context, Object userData);

	protected static boolean isNetworkAvailable() {
		NetworkMonitor networkMonitor = ServiceLocator.getInstance().getService(NetworkMonitor.class);
		return networkMonitor.getNetworkStatus().isConnected();
	}
}
