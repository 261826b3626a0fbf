package com.evrovan.valdatra.app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class TaskExecutor {

	/**
	 * Built at class load, so the core TaskExecutor service must be registered before this class
	 * is first touched.
	 */
	private static final TaskExecutor instance = new TaskExecutor();

	public static TaskExecutor getInstance() {
		return instance;
	}

	private com.evrovan.valdatra.core.task.TaskExecutor executor;

	private TaskExecutor() {
		this.executor = com.evrovan.valdatra.core.locator.ServiceLocator
				.getInstance().getService(
						com.evrovan.valdatra.core.task.TaskExecutor.class);
	}

	public void postDelayed(Runnable r, long delayInMillis) {
		executor.postDelayed(r, delayInMillis);
	}

	public void post(Runnable r) {
		// Same as postDelayed with a zero delay.
		executor.postDelayed(r, 0);
	}

	/** Drops {@code r} if it is still waiting to run on the main thread. */
	public void cancel(Runnable r) {
		executor.cancel(r);
	}

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}

	public Future<?> submit(Runnable runnable) {
		return executor.submit(runnable);
	}

	/** The thread pool of the core executor this one was built on. */
	public ExecutorService getExecutor() {
		return executor.getExecutor();
	}

}
