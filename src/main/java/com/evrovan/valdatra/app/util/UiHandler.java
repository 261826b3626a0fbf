package com.evrovan.valdatra.app.util;

import android.os.Handler;
import android.os.Looper;

/** The one Handler of the main thread that screens post their delayed UI work on. */
public class UiHandler extends Handler {

	private static UiHandler instance;

	private UiHandler() {
		super(Looper.getMainLooper());
	}

	public static synchronized UiHandler getInstance() {
		if (instance == null) {
			instance = new UiHandler();
		}
		return instance;
	}
}
