package com.evrovan.valdatra.core.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Work run off the main thread (by TaskExecutor or any executor), whose outcome is then handed to
 * onCompletion on the main thread: the result, or the error doWork threw, or cancelled = true.
 * A one-way task skips onCompletion.
 */
public abstract class BackgroundTask<T> implements RunnableFuture<T> {

	private volatile boolean oneway;

	private final FutureTask<T> future = new FutureTask<T>(new Callable<T>() {
		@Override
		public T call() throws Exception {
			return doWork();
		}
	}) {
		@Override
		protected void done() {
			if (!oneway) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						deliver();
					}
				});
			}
		}
	};

	protected abstract T doWork() throws Exception;

	protected void onCompletion(T result, Throwable error, boolean cancelled) {
	}

	/** Called on the main thread with what doWork reported through setProgress. */
	protected void onProgress(Object progress, int current, int total) {
	}

	/** From doWork: hands a partial result to onProgress on the main thread. */
	protected void setProgress(final Object progress, final int current, final int total) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onProgress(progress, current, total);
			}
		});
	}

	private void deliver() {
		if (future.isCancelled()) {
			onCompletion(null, null, true);
			return;
		}
		try {
			onCompletion(future.get(), null, false);
		} catch (ExecutionException e) {
			onCompletion(null, e.getCause(), false);
		} catch (InterruptedException e) {
			onCompletion(null, e, false);
		}
	}

	public void setIsOnewayTask(boolean oneway) {
		this.oneway = oneway;
	}

	@Override
	public void run() {
		future.run();
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return future.cancel(mayInterruptIfRunning);
	}

	@Override
	public boolean isCancelled() {
		return future.isCancelled();
	}

	@Override
	public boolean isDone() {
		return future.isDone();
	}

	@Override
	public T get() throws InterruptedException, ExecutionException {
		return future.get();
	}

	@Override
	public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return future.get(timeout, unit);
	}
}
