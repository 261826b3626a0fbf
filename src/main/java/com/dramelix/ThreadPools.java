/*
 * Shares two process-wide executors: one runs tasks one at a time, the other is a fixed pool of
 * eight threads.
 */
package com.dramelix;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {

	public static final ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
	public static final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(8); // 最大线程数为8

}
