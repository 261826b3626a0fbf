package com.evrovan.valdatra.app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * A modal question with an OK and, when it has a label, a cancel button. The answer goes to a
 * {@link ConfirmListener} or a {@link DialogCallback} together with {@link #tag}.
 */
public class ConfirmDialog {
	/** Handed back with the answer. */
	public Object tag;
	/** Shown above the message when not empty; a caller may change it before show. */
	public String title;

	private final Context context;
	private final ConfirmListener listener;
	private final DialogCallback callback;
	private final String message;
	private final String okText;
	private final String cancelText;

	private ConfirmDialog(Context context, ConfirmListener listener, DialogCallback callback, String title,
			String message, String okText, String cancelText) {
		this.context = context;
		this.listener = listener;
		this.callback = callback;
		this.title = title;
		this.message = message;
		this.okText = okText;
		this.cancelText = cancelText;
	}

	public ConfirmDialog(Context context, ConfirmListener listener, String title, String message, String okText,
			String cancelText) {
		this(context, listener, null, title, message, okText, cancelText);
	}

	public ConfirmDialog(Context context, ConfirmListener listener, String title, String message) {
		this(context, listener, null, title, message, null, context.getString(android.R.string.cancel));
	}

	public ConfirmDialog(Context context, DialogCallback callback, String title, String message, String okText,
			String cancelText, byte style) {
		this(context, null, callback, title, message, okText, cancelText);
	}

	public ConfirmDialog(Context context, DialogCallback callback, String title, String message) {
		this(context, null, callback, title, message, null, context.getString(android.R.string.cancel));
	}

	/** Only an OK button. */
	public ConfirmDialog(Context context, String title, String message, String okText) {
		this(context, null, null, title, message, okText, null);
	}

	public ConfirmDialog(Context context, String title, String message) {
		this(context, title, message, null);
	}

	public void show() {
		final boolean[] confirmed = new boolean[1];
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setPositiveButton(TextUtils.isEmpty(okText) ? context.getString(android.R.string.ok) : okText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmed[0] = true;
						if (listener != null) {
							listener.onOk(tag);
						} else if (callback != null) {
							callback.onDialogResult(tag);
						}
					}
				});
		if (!TextUtils.isEmpty(cancelText)) {
			builder.setNegativeButton(cancelText, null);
		}
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (confirmed[0]) {
					return;
				}
				if (listener != null) {
					listener.onCancel(tag);
				} else if (callback != null) {
					callback.onDialogCancel();
				}
			}
		});
		builder.show();
	}
}
