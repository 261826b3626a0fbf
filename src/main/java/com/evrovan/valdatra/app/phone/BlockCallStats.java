package com.evrovan.valdatra.app.phone;

import com.evrovan.valdatra.app.util.CounterStore;
import com.evrovan.valdatra.core.locator.ServiceLocator;

/**
 * Process-wide counters kept in CounterStore under "black_call_count" and "short_call_count", both
 * starting at 0.
 */
public final class BlockCallStats {
	
	private static BlockCallStats INSTANCE = new BlockCallStats();
	private CounterStore counterStore;
	
	private BlockCallStats() {
		this.counterStore = ServiceLocator.getSystem().getService(CounterStore.class);
	}
	
	public static BlockCallStats getInstance() {
		return INSTANCE;
	}
	
	public void incrementBlackCallCount() {
		int blackCallCount = counterStore.getInt("black_call_count", 0);
		counterStore.putInt("black_call_count", blackCallCount + 1);
	}
	
	public int getBlackCallCount() {
		return counterStore.getInt("black_call_count", 0);
	}
	
	public void incrementShortCallCount() {
		int shortCallCount = counterStore.getInt("short_call_count", 0);
		counterStore.putInt("short_call_count", shortCallCount + 1);
	}
	
	public int getShortCallCount() {
		return counterStore.getInt("short_call_count", 0);
	}
}
