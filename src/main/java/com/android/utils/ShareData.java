package com.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores and reads SharedPreferences data.
 */
public class ShareData {
	public static final String SP_NAME = "DataTesla";

	/**
	 * All accessors share the "DataTesla" preferences file, so a key used with two types would
	 * clash.
	 */
	public static void setBool(Context mContext, String key, boolean value) {
		SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(key, value);
		// commit writes synchronously and blocks the caller until the disk write finishes.
		ed.commit();
	}

	public static boolean getBool(Context mContext, String key) {
		SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// Missing keys read as false, "", 0, 0L and 0f, so a stored default value cannot be told
		// apart from an absent key.
		return sp.getBoolean(key, false);
	}

	public static void setString(Context mContext, String key, String value) {
		SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key, value);
		ed.commit();
	}

	public static String getString(Context mContext, String key) {
		SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static void setInt(Context mContext, String key, int value) {
		SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(key, value);
		ed.commit();
	}

	public static int getInt(Context mContext, String key) {
		SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}

	public static void setLong(Context mContext, String key, long value) {
		SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putLong(key, value);
		ed.commit();
	}

	public static long getLong(Context mContext, String key) {
		SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getLong(key, 0l);
	}

	public static void setFloat(Context mContext, String key, float value) {
		SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putFloat(key, value);
		ed.commit();
	}

	public static float getFloat(Context mContext, String key) {
		SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getFloat(key, 0f);
	}
}
