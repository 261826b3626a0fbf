package com.evrovan.valdatra.core.task;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

	private final List<Object> outcome = new ArrayList<Object>();

	private BackgroundTask<String> task(final Exception failure, final CountDownLatch gate) {
		return new BackgroundTask<String>() {
			@Override
			protected String doWork() throws Exception {
				if (gate != null) {
					gate.await();
				}
				if (failure != null) {
					throw failure;
				}
				return "loaded";
			}

			@Override
			protected void onCompletion(String result, Throwable error, boolean cancelled) {
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				outcome.add(result);
				outcome.add(error);
				outcome.add(cancelled);
			}
		};
	}

	/** Waits for the task, then runs the main thread until its outcome has come (or 5 s have passed). */
	private void finish(BackgroundTask<String> task, int outcomes) throws InterruptedException {
		try {
			task.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
		}
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 500 && outcome.size() < outcomes; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void theResultOrTheErrorComesBackOnTheMainThread() throws Exception {
		TaskExecutor executor = new TaskExecutor();
		BackgroundTask<String> ok = task(null, null);
		executor.submit(ok);
		finish(ok, 3);
		IOException failure = new IOException("offline");
		BackgroundTask<String> failing = task(failure, null);
		executor.execute(failing);
		finish(failing, 6);
		assertEquals(java.util.Arrays.<Object>asList("loaded", null, false, null, failure, false), outcome);
	}

	@Test
	public void aCancelledTaskReportsCancelledAndAOneWayTaskNothing() throws Exception {
		TaskExecutor executor = new TaskExecutor();
		CountDownLatch gate = new CountDownLatch(1);
		BackgroundTask<String> cancelled = task(null, gate);
		executor.cancel(cancelled, executor.submit(cancelled));
		gate.countDown();
		finish(cancelled, 3);
		BackgroundTask<String> oneway = task(null, null);
		oneway.setIsOnewayTask(true);
		executor.execute(oneway);
		finish(oneway, 3);
		assertEquals(java.util.Arrays.<Object>asList(null, null, true), outcome);
	}
}
