package com.evrovan.valdatra.framework.update;

import com.evrovan.valdatra.core.http.NetworkState;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;

/**
 * Lets a periodic job run at most once an interval: the time of its last run is kept in the
 * settings under the given key, and a job that waits for the network runs only while connected.
 */
public class Throttle {
	private final long interval;
	private final String key;
	private final boolean waitForNetwork;

	public Throttle(long interval, String key, boolean waitForNetwork) {
		this.interval = interval;
		this.key = key;
		this.waitForNetwork = waitForNetwork;
	}

	private KeyValueStore store() {
		return ServiceLocator.getInstance().getService(KeyValueStore.class);
	}

	/** The interval has passed since the last recorded run, or no run was recorded. */
	public boolean isDue() {
		long last = store().getLong(key, 0L);
		long now = System.currentTimeMillis();
		return last <= 0L || now < last || now - last >= interval;
	}

	public boolean allows(NetworkState state) {
		if (waitForNetwork && (state == null || !state.isConnected())) {
			return false;
		}
		return isDue();
	}

	/** Forgets the last run. */
	public void reset() {
		store().remove(key);
	}

	/** Records a run now. */
	public void record() {
		store().putLong(key, System.currentTimeMillis());
	}
}
