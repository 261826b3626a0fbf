package com.evrovan.valdatra.app.util;

import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.core.locator.ServiceLocator;

/**
 * Process-wide facade that forwards every call unchanged to the KeyValueStore service registered
 * with the service locator.
 */
public final class SharedPrefs implements KeyValueStore {
	private static SharedPrefs instance;

	private static KeyValueStore delegate;

	/**
	 * Created lazily on the first call. The locator must already hold a KeyValueStore by then; each
	 * call takes the one it holds now (a new Application, as in each test, registers its own).
	 */
	public static SharedPrefs getInstance() {
		if (instance == null) {
			instance = new SharedPrefs();
		}
		delegate = ServiceLocator.getInstance()
				.getService(KeyValueStore.class);
		return instance;
	}

	private SharedPrefs() {
	}

	@Override
	public long getLong(String key, long defValue) {
		return delegate.getLong(key, defValue);
	}

	@Override
	public void putLong(String key, long value) {
		delegate.putLong(key, value);
	}

	@Override
	public boolean getBoolean(String key, boolean defValue) {
		return delegate.getBoolean(key, defValue);
	}

	@Override
	public void putBoolean(String key, boolean val) {
		delegate.putBoolean(key, val);
	}

	@Override
	public void putFloat(String key, float val) {
		delegate.putFloat(key, val);
	}

	@Override
	public int getInt(String key, int defValue) {
		return delegate.getInt(key, defValue);
	}

	@Override
	public void putInt(String key, int value) {
		delegate.putInt(key, value);
	}

	@Override
	public String getString(String key, String defVal) {
		return delegate.getString(key, defVal);
	}

	@Override
	public void putString(String key, String val) {
		delegate.putString(key, val);
	}

	@Override
	public boolean contains(String key) {
		return delegate.contains(key);
	}

	@Override
	public boolean remove(String key) {
		return delegate.remove(key);
	}

}
