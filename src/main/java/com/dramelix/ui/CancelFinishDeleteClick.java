package com.dramelix.ui;

import android.view.View;

/** "Cancel" of the finished to-do list's delete question: the question goes, the selection stays. */
class CancelFinishDeleteClick implements View.OnClickListener {

	private final MaintodoFinishActivity activity;

	CancelFinishDeleteClick(MaintodoFinishActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.popupWindow.dismiss();
	}
}
