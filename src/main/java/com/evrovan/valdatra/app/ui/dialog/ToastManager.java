package com.evrovan.valdatra.app.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrovan.valdatra.core.locator.ServiceLocator;

/** Shows short toasts on the application context; a new one replaces the one still showing. */
public final class ToastManager {
	private static final ToastManager instance = new ToastManager();

	private Toast toast;

	public static ToastManager getInstance() {
		return instance;
	}

	private ToastManager() {
	}

	public void show(int resId) {
		show(context().getString(resId));
	}

	public void show(String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context(), text, Toast.LENGTH_SHORT);
		toast.show();
	}

	private static Context context() {
		return ServiceLocator.getInstance().getContext();
	}
}
