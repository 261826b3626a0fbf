package com.zenbevio.secure.custom.activity;

import android.view.View;

/** Closes the list of supported banks. */
class CancelClickListener implements View.OnClickListener {
	private final LLBindCardInit activity;

	CancelClickListener(LLBindCardInit activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.bankListDialog != null) {
			activity.bankListDialog.dismiss();
		}
	}
}
