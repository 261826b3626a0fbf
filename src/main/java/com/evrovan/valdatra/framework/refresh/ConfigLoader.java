package com.evrovan.valdatra.framework.refresh;

import com.evrovan.valdatra.core.http.NetworkState;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs a task in the background, one run at a time. A network change starts the task's periodic
 * run when the network is up, none is running and the period has passed since the last successful
 * run (kept under the key in the settings when a key is given); any other value queues the
 * LoaderTask's call(value), which runs once the runs before it are done. A failed run is tried
 * again after the retry interval, as many times as allowed.
 */
public class ConfigLoader {
	private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	private final Callable<?> task;
	private final long period;
	private final String key;
	private final long retryInterval;
	private final int retryCount;
	private final AtomicBoolean running = new AtomicBoolean(false);
	private long lastSuccess;

	public ConfigLoader(Callable<?> task, long period, String key) {
		this(task, period, key, 0L, 0);
	}

	public ConfigLoader(Callable<?> task, long period, long retryInterval, int retryCount) {
		this(task, period, null, retryInterval, retryCount);
	}

	private ConfigLoader(Callable<?> task, long period, String key, long retryInterval, int retryCount) {
		this.task = task;
		this.period = period;
		this.key = key;
		this.retryInterval = retryInterval;
		this.retryCount = retryCount;
	}

	/**
	 * False when the periodic run is refused: one is running, the network is down, or the period
	 * has not passed. A run asked for with a value is queued (the executor runs one at a time).
	 */
	public boolean startTask(final Object param) {
		final boolean periodic = param instanceof NetworkState;
		if (periodic) {
			NetworkState state = (NetworkState) param;
			if (!state.isConnected() || System.currentTimeMillis() - getLastSuccess() < period
					|| !running.compareAndSet(false, true)) {
				return false;
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				runTask(periodic ? null : param, retryCount, periodic);
			}
		});
		return true;
	}

	private void runTask(final Object param, final int retriesLeft, final boolean periodic) {
		boolean success;
		try {
			if (param != null && task instanceof LoaderTask) {
				success = ((LoaderTask) task).call(param);
			} else {
				success = !Boolean.FALSE.equals(task.call());
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		if (success) {
			setLastSuccess(System.currentTimeMillis());
		} else if (retriesLeft > 0) {
			executor.schedule(new Runnable() {
				@Override
				public void run() {
					runTask(param, retriesLeft - 1, periodic);
				}
			}, retryInterval, TimeUnit.MILLISECONDS);
			return;
		}
		if (periodic) {
			running.set(false);
		}
	}

	private long getLastSuccess() {
		return key == null ? lastSuccess : getSettings().getLong(key, 0L);
	}

	private void setLastSuccess(long time) {
		if (key == null) {
			lastSuccess = time;
		} else {
			getSettings().putLong(key, time);
		}
	}

	private KeyValueStore getSettings() {
		return ServiceLocator.getInstance().getService(KeyValueStore.class);
	}
}
