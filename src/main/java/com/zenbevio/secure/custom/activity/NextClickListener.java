package com.zenbevio.secure.custom.activity;

import android.view.View;

/** Sends the last four characters of the id card for checking. */
class NextClickListener implements View.OnClickListener {
	private final LLAuthCardID activity;

	NextClickListener(LLAuthCardID activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String cardId = activity.cardIdInput.getText().toString().trim();
		if (cardId.length() == 4) {
			activity.nextButton.setEnabled(false);
			LLAuthCardID.callVerifyIdCard(activity, cardId);
		}
	}
}
