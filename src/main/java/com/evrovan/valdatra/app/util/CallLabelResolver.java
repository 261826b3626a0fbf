/*
 * Static helpers that test whether any of several strings is blank, pick the first non-blank one,
 * and load string resources through a context taken from the service locator and cached in a
 * static field on first use.
 */
package com.evrovan.valdatra.app.util;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;

public class CallLabelResolver {

	private static Context appContext = null;
	/**
	 * 传入的字符串数组中只要有一个为空，就返回true
	 */
	public static boolean isAnyBlank(String... inputs) {
		if (inputs == null || inputs.length == 0)
			return true;

		for (int i = 0; i < inputs.length; i++) {
			String input = inputs[i];
			if (input == null || TextUtils.isEmpty(input.trim()))
				return true;
		}

		return false;
	}

	/**
	 * 返回不为空的第一个字符串
	 */
	public static String firstNonBlank(String... inputs) {
		if (inputs == null || inputs.length == 0)
			return null;

		for (int i = 0; i < inputs.length; i++) {
			// Blankness is judged on the trimmed value, but the string is returned as given, with
			// its spaces kept.
			if (inputs[i] != null && (!"".equalsIgnoreCase(inputs[i].trim()))) {
				return inputs[i];
			}
		}

		return null;
	}

	public static String getString(int resId) {
		String response = null;
		// The context is fetched only once and reused after that, so the locator must hold one
		// before the first call.
		if (appContext == null) {
			appContext = ServiceLocator.getInstance().getContext();
		}
		response = appContext.getString(resId);

		return response;
	}

	public static String getFormattedString(int resId, String param) {
		String response = null;
		response = String.format(getString(resId), param);
		return response;
	}
	
}
