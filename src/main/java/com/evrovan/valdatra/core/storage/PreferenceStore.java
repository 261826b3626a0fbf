package com.evrovan.valdatra.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** The KeyValueStore service: one SharedPreferences file of the app. A null string value removes the key. */
public class PreferenceStore implements KeyValueStore {

	private final SharedPreferences prefs;

	public PreferenceStore(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Override
	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	@Override
	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	@Override
	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	@Override
	public void putFloat(String key, float value) {
		prefs.edit().putFloat(key, value).apply();
	}

	@Override
	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	@Override
	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	@Override
	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	@Override
	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	@Override
	public boolean contains(String key) {
		return prefs.contains(key);
	}

	@Override
	public boolean remove(String key) {
		return prefs.edit().remove(key).commit();
	}
}
