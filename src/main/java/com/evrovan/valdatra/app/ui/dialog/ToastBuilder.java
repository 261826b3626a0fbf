package com.evrovan.valdatra.app.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** A toast that stays up for a given number of milliseconds. */
public final class ToastBuilder {
	private final Toast toast;
	private final int durationMs;

	private ToastBuilder(Toast toast, int durationMs) {
		this.toast = toast;
		this.durationMs = durationMs;
	}

	public static ToastBuilder make(Context context, CharSequence text, int durationMs) {
		return new ToastBuilder(Toast.makeText(context, text, Toast.LENGTH_LONG), durationMs);
	}

	public void show() {
		toast.show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, durationMs);
	}
}
