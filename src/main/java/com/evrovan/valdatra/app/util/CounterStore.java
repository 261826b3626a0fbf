package com.evrovan.valdatra.app.util;

/** Integer settings and counters kept by name (SettingsDatabase keeps them in its setting table). */
public interface CounterStore {
	int getInt(String key, int defaultValue);

	void putInt(String key, int value);
}
