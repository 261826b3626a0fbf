/*
 * Shares one static ThreadPoolExecutor for background work, with 4 core threads, at most 64
 * threads, a work queue bounded at 100 and a policy that drops the oldest queued task when both
 * limits are reached. execute skips null tasks and, with debug logging on, logs queue and pool
 * statistics before handing the task to the pool.
 */
package com.lormetec.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtils {

    // 核心线程数
    private static final int CORE_POOL_SIZE = 4;

    // 最大线程数
    private static final int MAX_POOL_SIZE = 64;

    // Sets the amount of time an idle thread will wait for a task before
    // terminating
    private static final int KEEP_ALIVE_TIME = 100; // milliseconds

    // Sets the Time Unit to milliseconds
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.MILLISECONDS;

    // 等待队列的容量
    private static final int MAX_TOTAL_COUNT = 100;

    /***
     * 队列满时丢弃最早入队的Runnable
     */
    private static final LinkedBlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<Runnable>(MAX_TOTAL_COUNT);
    /**
     * Numbers threads from 1 with a counter kept for the whole life of the pool.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "Doutu Thread #" + counter.getAndIncrement());
        }
    };

    /**
     * Threads beyond the 4 core ones are added only once the queue holds 100 tasks, and they exit
     * after 100 ms idle; with 64 busy threads and a full queue the oldest queued task is discarded
     * unrun and the new one is retried.
     */
    public static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
            KEEP_ALIVE_TIME_UNIT, poolWorkQueue, threadFactory,
            new ThreadPoolExecutor.DiscardOldestPolicy());

    public static void execute(Runnable runnable) {
        if (null == runnable) {
            return;
        }

        // Statistics are gathered only when debug logging is on, so these queue and pool calls are
        // skipped otherwise.
        if (Logger2.debugEnabled) {
            if (poolWorkQueue.size() > 0) {
                Logger2.info("ExecuteFactory",  Logger2.debugEnabled ? ("sPoolWorkQueue.size() = " + poolWorkQueue.size() + ", Runnable = " + runnable.getClass().getName()) : "");
            }

            // A pool larger than the core size means the queue filled at least once, which is when
            // the extra statistics are logged.
            if (threadPool.getPoolSize() > CORE_POOL_SIZE) {
                Logger2.info("ExecuteFactory",  Logger2.debugEnabled ? ("sPoolWorkQueue.remainingCapacity() = " + poolWorkQueue.remainingCapacity() + ", isEmpty = " + poolWorkQueue.isEmpty()) : "");
                Logger2.info("ExecuteFactory", Logger2.debugEnabled ? ("getActiveCount = " + threadPool.getActiveCount() + ", getPoolSize = " + threadPool.getPoolSize()
                        + ", getTaskCount = " + threadPool.getTaskCount() + ", getLargestPoolSize = " + threadPool.getLargestPoolSize() + ", getMaximumPoolSize = " + threadPool.getMaximumPoolSize() + ", getTaskCount = " + threadPool.getTaskCount()) : "");
            }
        }

        // Null was already filtered above, since ThreadPoolExecutor.execute throws on a null task.
        threadPool.execute(runnable);
    }



}
