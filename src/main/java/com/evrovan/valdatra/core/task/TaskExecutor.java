package com.evrovan.valdatra.core.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The program's executor service: execute/submit run work on a thread pool; post and postDelayed
 * run it on the main thread, where cancel takes it back off the queue.
 */
public class TaskExecutor implements TaskManager, BlockService {

	private final ExecutorService executor;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public TaskExecutor(ExecutorService executor) {
		this.executor = executor;
	}

	public TaskExecutor() {
		this(Executors.newCachedThreadPool());
	}

	@Override
	public void execute(Runnable task) {
		executor.execute(task);
	}

	/** Runs task in the background, then then (when given) on the main thread. */
	public void execute(final Runnable task, final Runnable then) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				task.run();
				if (then != null) {
					handler.post(then);
				}
			}
		});
	}

	@Override
	public Future<?> submit(Runnable task) {
		return executor.submit(task);
	}

	@Override
	public void cancel(Runnable task, Future<?> future) {
		cancel(task);
		// The task first, so that it ends cancelled rather than failed by the interrupt.
		if (task instanceof Future) {
			((Future<?>) task).cancel(true);
		}
		if (future != null) {
			future.cancel(true);
		}
	}

	@Override
	public void cancel(Runnable task) {
		handler.removeCallbacks(task);
	}

	public void post(Runnable task) {
		handler.post(task);
	}

	@Override
	public void postDelayed(Runnable task, long delayMillis) {
		handler.postDelayed(task, delayMillis);
	}

	@Override
	public ExecutorService getExecutor() {
		return executor;
	}
}
