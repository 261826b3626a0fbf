package com.evrovan.valdatra.app.bootstrap_ad;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.evrovan.valdatra.core.locator.ServiceLocator;

/** Helpers of the ad views. */
public final class AdUtils {
	private AdUtils() {
	}

	/** Takes an ad's view off the screen. */
	public static void trackView(View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	public static void setFullScreen(Activity activity, boolean fullScreen) {
		if (fullScreen) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public static int screenWidth() {
		return ServiceLocator.getInstance().getContext().getResources().getDisplayMetrics().widthPixels;
	}

	/** The time of an ad event, in milliseconds. */
	public static String getTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** fileName when given, else the name the URL suggests for mimeType. */
	public static String buildFileName(String url, String fileName, String mimeType) {
		return TextUtils.isEmpty(fileName) ? URLUtil.guessFileName(url, null, mimeType) : fileName;
	}
}
