package com.zenbevio.secure.custom.activity;

import android.app.Dialog;
import android.view.View;

/** The gesture was refused too often and the user does not reset it: the check is left. */
class DialogCancelClickListener implements View.OnClickListener {
	private final LLPayCheckPatternLock activity;
	private final Dialog dialog;

	DialogCancelClickListener(LLPayCheckPatternLock activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.finish();
	}
}
