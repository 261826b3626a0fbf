package com.evrovan.valdatra.app.ui.uiutil;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts dp and sp to pixels and reads the screen size. The forms without a Context use the system's
 * display metrics.
 */
public final class DensityUtil {

	private DensityUtil() {
	}

	private static DisplayMetrics metrics(Context context) {
		return context != null ? context.getResources().getDisplayMetrics()
				: Resources.getSystem().getDisplayMetrics();
	}

	public static int dpToPx(Context context, double dp) {
		return (int) (dp * metrics(context).density + 0.5);
	}

	public static int dpToPx(double dp) {
		return dpToPx(null, dp);
	}

	public static int spToPx(Context context, float sp) {
		return (int) (sp * metrics(context).scaledDensity + 0.5f);
	}

	public static float getDensity(Context context) {
		return metrics(context).density;
	}

	public static int getScreenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return metrics(context).heightPixels;
	}
}
