package com.evrovan.valdatra.app.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * A spinner with a message. Given a task, it runs the task on a thread of its own and closes when the
 * task ends; Back cancels it and tells the cancel listener.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context, String message) {
		super(context);
		setMessage(message);
		setIndeterminate(true);
		setCanceledOnTouchOutside(false);
	}

	public void setCancelListener(DialogInterface.OnCancelListener listener) {
		setOnCancelListener(listener);
	}

	public void show(DialogInterface.OnCancelListener listener) {
		setCancelListener(listener);
		show();
	}

	public void show(Runnable task) {
		show(task, null);
	}

	public void show(final Runnable task, DialogInterface.OnCancelListener listener) {
		if (listener != null) {
			setCancelListener(listener);
		}
		show();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					main.post(new Runnable() {
						@Override
						public void run() {
							if (isShowing()) {
								dismiss();
							}
						}
					});
				}
			}
		}, "LoadingDialog").start();
	}
}
