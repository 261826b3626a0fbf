package com.evrovan.valdatra.core.task;

/** The main-thread timer side of TaskExecutor, as screens ask for it. */
public interface BlockService {

	void postDelayed(Runnable task, long delayMillis);

	void cancel(Runnable task);
}
