package com.dramelix.ui;

import android.view.View;

/** "Cancel" of the to-do list's delete question: the question goes, the selection stays. */
class CancelDeleteClick implements View.OnClickListener {

	private final MaintodoActivity activity;

	CancelDeleteClick(MaintodoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.popupWindow.dismiss();
	}
}
