package com.evrovan.valdatra.app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the soft keyboard. */
public final class KeyboardUtil {

	private KeyboardUtil() {
	}

	private static InputMethodManager imm(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public static void showSoftInput(Context context, View view) {
		view.requestFocus();
		imm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(Context context, View view) {
		imm(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** True while the keyboard is open for the focused view of {@code activity}. */
	public static boolean isSoftInputActive(Activity activity) {
		View focus = activity.getCurrentFocus();
		return focus != null && imm(activity).isActive(focus);
	}
}
