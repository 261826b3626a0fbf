package com.evrovan.valdatra.core.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/** The background side of TaskExecutor, as the SMS service and the update check ask for it. */
public interface TaskManager {

	void execute(Runnable task);

	Future<?> submit(Runnable task);

	void cancel(Runnable task, Future<?> future);

	ExecutorService getExecutor();
}
