package com.evrovan.valdatra.framework.task;

import com.evrovan.valdatra.framework.refresh.LoaderTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs a task in the background for a burst of triggers: a trigger that comes while a run is
 * still waiting joins that run (its value replacing the earlier one) instead of adding another.
 */
public class DebouncedRunner {
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	private static final Object NO_VALUE = new Object();

	private final Callable<?> task;
	private final AtomicReference<Object> pending = new AtomicReference<Object>();

	public DebouncedRunner(Callable<?> task) {
		this.task = task;
	}

	public void trigger() {
		submit(NO_VALUE);
	}

	/**
	 * Runs a LoaderTask's call(value); another task's plain call().
	 */
	public void trigger(Object value) {
		submit(value);
	}

	private void submit(Object value) {
		if (pending.getAndSet(value) != null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Object value = pending.getAndSet(null);
				try {
					if (value != NO_VALUE && task instanceof LoaderTask) {
						((LoaderTask) task).call(value);
					} else {
						task.call();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
