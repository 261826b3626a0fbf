package com.dramelix.stats;

import com.dramelix.report.KpiManager;

/**
 * Usage events of the to-do screens, counted like the SMS screens' (KpiManager).
 */
public final class StatsTracker {

	private StatsTracker() {
	}

	/** Nothing to set up: the counters live in the SMS database. */
	public static void init() {
	}

	public static void onEvent(String key) {
		KpiManager.removeKpiAsync(key);
	}
}
