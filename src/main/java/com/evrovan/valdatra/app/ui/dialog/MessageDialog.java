package com.evrovan.valdatra.app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/** A dialog that shows one message and no buttons; the caller closes it. */
public class MessageDialog extends AlertDialog {

	public MessageDialog(Context context, boolean cancelable) {
		super(context);
		setCancelable(cancelable);
	}
}
