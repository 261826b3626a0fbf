package com.evrovan.valdatra.core.storage;

/** The program's settings: typed values under string keys that outlive the process. */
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

}
