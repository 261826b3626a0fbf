package com.evrovan.plus.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the analytics SDK's work one task at a time on its own thread, in the order it was handed
 * in, so events keep their order and callers never wait for storage or the network.
 */
public class TaskTimer {
    private static final String TAG = "TaskTimer";

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "PlusTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** One piece of work; an exception it throws is logged and does not stop the thread. */
    public abstract static class TimerCallback implements Runnable {

        public abstract void execute();

        @Override
        public void run() {
            try {
                execute();
            } catch (RuntimeException e) {
                Logger2.exception(TAG, "task failed", e);
            }
        }
    }

    public static void submit(TimerCallback callback) {
        EXECUTOR.execute(callback);
    }

    public static void post(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
