package com.evrovan.valdatra.app.sms;

import com.evrovan.valdatra.app.util.CounterStore;
import com.evrovan.valdatra.core.locator.ServiceLocator;

/** How many SMS were blocked, kept in CounterStore under "blocked_sms_count" (as ScoreActivity counts them). */
public final class SmsBlockHelper {
	static final String KEY = "blocked_sms_count";

	private SmsBlockHelper() {
	}

	private static CounterStore store() {
		return ServiceLocator.getInstance().getService(CounterStore.class);
	}

	public static int getBlockedCount() {
		return store().getInt(KEY, 0);
	}

	public static void incrementBlockedCount() {
		store().putInt(KEY, getBlockedCount() + 1);
	}
}
