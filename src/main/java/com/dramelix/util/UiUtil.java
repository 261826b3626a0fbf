package com.dramelix.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Small screen helpers of the to-do screens.
 */
public final class UiUtil {

	private UiUtil() {
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** The status bar's height in pixels, 0 when the system does not say. */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
