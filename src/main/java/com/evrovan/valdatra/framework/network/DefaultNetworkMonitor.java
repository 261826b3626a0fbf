/*
 * Keeps a list of network listeners and, on a non-silent check, triggers one shared
 * DebouncedRunner that hands each listener a fresh ConnectivityStatus. The runner is made on the
 * first non-silent check and reused after that, so all later triggers go through the same
 * debounce. getNetworkStatus also builds a new status per call.
 */
package com.evrovan.valdatra.framework.network;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import com.evrovan.valdatra.core.http.NetworkChangeListener;
import com.evrovan.valdatra.core.http.NetworkState;
import com.evrovan.valdatra.framework.task.DebouncedRunner;

public class DefaultNetworkMonitor implements NetworkMonitor {

	private Context context;

	/**
	 * Duplicates are allowed, so a listener added twice is notified twice per run.
	 */
	private ArrayList<NetworkChangeListener> listeners = new ArrayList<NetworkChangeListener>();

	private DebouncedRunner checkTask;

	public DefaultNetworkMonitor(Context context) {
		this.context = context;
	}

	@Override
	public void addListener(NetworkChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(NetworkChangeListener listener) {
		try {
			listeners.remove(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ConnectivityStatus createStatus() {
		return new ConnectivityStatus(context);
	}

	@Override
	public void checkNetwork(boolean silent) {
		// A silent check does nothing: no runner is made and no listener is called.
		if (!silent) {
			if (null == checkTask) {
				checkTask = new DebouncedRunner(new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						// One status is built per run and shared by every listener in that run.
						ConnectivityStatus status = createStatus();
						for (NetworkChangeListener listener : listeners) {
							listener.onNetworkChanged(status);
						}
						return true;
					}
				});
			}
			checkTask.trigger();
		}
	}

	@Override
	public NetworkState getNetworkStatus() {
		return createStatus();
	}

}
