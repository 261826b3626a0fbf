package com.zenbevio.secure.custom.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

/** The gesture was refused too often: it is set again after the id check of the first bound card. */
class DialogResetClickListener implements View.OnClickListener {
	private final LLPayCheckPatternLock activity;
	private final Dialog dialog;

	DialogResetClickListener(LLPayCheckPatternLock activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		Intent intent = new Intent(activity, LLAuthCardID.class);
		intent.putExtra("PAY_CARD_REQ", activity.firstBindCard);
		intent.putExtra("turn_prepage", "SET_PATTERN");
		activity.startActivity(intent);
		activity.finish();
	}
}
