package com.zenbevio.secure.custom.activity;

import android.view.View;

/** The back button of the user agreement page. */
class AgreementReturnClickListener implements View.OnClickListener {
	private final LLAgreement activity;

	AgreementReturnClickListener(LLAgreement activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
