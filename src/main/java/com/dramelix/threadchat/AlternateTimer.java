/*
 * Fires two one-shot callbacks after fixed delays, timed on a worker thread and delivered on the
 * thread that constructed the timer. start spawns a thread running DelayRunnable, which sleeps and
 * then posts message 1 or 2 to ToggleHandler; the handler then calls onFirst or onSecond on the
 * listener. stop interrupts that thread, so any callback not yet posted is skipped.
 */
package com.dramelix.threadchat;

import android.os.Handler;
import android.os.Message;

class AlternateTimer {

	private Thread thread;
	private ToggleListener listener;

	private Handler handler;
	private long firstDelay = 100;
	private long secondDelay = 500;

	public AlternateTimer(ToggleListener listener) {
		super();
		this.listener = listener;
		handler = new ToggleHandler(this.listener);
	}

	public interface ToggleListener {
		void onFirst();

		void onSecond();
	}

	public void start() {
		thread = new Thread(new DelayRunnable(handler, this.firstDelay,
				this.secondDelay));
		thread.start();
	}

	public void stop() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	private static class ToggleHandler extends Handler {
		private ToggleListener listener;

		public ToggleHandler(ToggleListener listener) {
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				listener.onFirst();
				break;

			case 2:
				listener.onSecond();
				break;

			default:
				break;
			}
		}
	};

	private static class DelayRunnable implements Runnable {
		private long delayA = 400;
		private long delayB = 500;
		private Handler target;

		public DelayRunnable(Handler handler, long delayA, long delayB) {
			super();
			target = handler;
			this.delayA = delayA;
			this.delayB = delayB;
		}

		@Override
		public void run() {
			try {
				// The shorter delay fires first, and the second sleep is only the gap, so both
				// delays count from start: with 100 and 500, onFirst comes near 100 ms and
				// onSecond near 500 ms.
				if (delayA <= delayB) {
					Thread.sleep(delayA);
					Message msg = target.obtainMessage(1);
					target.sendMessage(msg);
					Thread.sleep(delayB - delayA);
					msg = target.obtainMessage(2);
					target.sendMessage(msg);
				} else {
					Thread.sleep(delayB);
					Message msg = target.obtainMessage(2);
					target.sendMessage(msg);
					Thread.sleep(delayA - delayB);
					msg = target.obtainMessage(1);
					target.sendMessage(msg);
				}
			} catch (InterruptedException e) {
				// ignore
			}
		}
	}

}
