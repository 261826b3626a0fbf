package com.evrovan.valdatra.core.storage;

/**
 * The program's settings: typed values under string keys that outlive the process. Callers use
 * either the typed names (getLong, putLong ...) or the overloads get/put and setString; the
 * latter forward to the former.
 */
public interface KeyValueStore {

	long getLong(String key, long defValue);

	void putLong(String key, long value);

	boolean getBoolean(String key, boolean defValue);

	void putBoolean(String key, boolean value);

	void putFloat(String key, float value);

	int getInt(String key, int defValue);

	void putInt(String key, int value);

	String getString(String key, String defValue);

	void putString(String key, String value);

	boolean contains(String key);

	boolean remove(String key);

	default long get(String key, long defValue) {
		return getLong(key, defValue);
	}

	default int get(String key, int defValue) {
		return getInt(key, defValue);
	}

	default boolean get(String key, boolean defValue) {
		return getBoolean(key, defValue);
	}

	default String get(String key, String defValue) {
		return getString(key, defValue);
	}

	default void put(String key, long value) {
		putLong(key, value);
	}

	default void put(String key, int value) {
		putInt(key, value);
	}

	default void put(String key, boolean value) {
		putBoolean(key, value);
	}

	default void put(String key, String value) {
		putString(key, value);
	}

	default void setString(String key, String value) {
		putString(key, value);
	}
}
