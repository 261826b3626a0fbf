/*
 * Helpers for Android message loops: LooperFactory starts a HandlerThread and returns its Looper,
 * or a Handler bound to one, and DelayedTask wraps a Runnable so it can be posted on a Handler
 * with a delay, then rescheduled or cancelled.
 */
package com.evrovan.location;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.regex.Pattern;

public class HandlerUtils {
	
	private static boolean loggingEnabled = true;
	private static int defaultPriority = 6;

	static class LooperFactory {
		private static Pattern macPattern = Pattern.compile("^([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2})$");

		public static Looper createLooper(){
			return createNamedLooper("Looper Thread", 0);
		}
		
		public static Looper createNamedLooper(String name, int priority){
			HandlerThread t = new HandlerThread(name, priority);
			// The thread must be started before getLooper, which waits until the new thread has
			// prepared its looper.
			t.start();
			return t.getLooper();
		}
		
		public static Handler newHandler(){
			return new Handler(createLooper());
		}
	}
	
	static class DelayedTask {
		
		private final Handler handler;
		private final Runnable task;
		private boolean scheduled;

		public DelayedTask(Handler handler, final Runnable runnable){
			this.scheduled = false;
			this.handler = handler;
			// The wrapper swallows exceptions from the task so they never reach the handler's
			// looper.
			this.task = new Runnable() {
				@Override
				public void run() {
					try {
						runnable.run();
					} catch (Exception e) {}
				}
			};
		}
		
		public synchronized void schedule(long delay){
			// Removing the pending post first means a reschedule replaces the earlier delay, so at
			// most one run stays queued.
			if(scheduled){ 
				handler.removeCallbacks(task);
 			}
			handler.postDelayed(task, delay);
			scheduled = true;
		}
		
		public synchronized void cancel(){
			if(scheduled){
				handler.removeCallbacks(task);
				scheduled = false;
			}
		}
	}
	
}
