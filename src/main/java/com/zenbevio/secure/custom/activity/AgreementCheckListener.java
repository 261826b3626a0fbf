package com.zenbevio.secure.custom.activity;

import android.widget.CompoundButton;

/** Paying needs the user agreement accepted. */
class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final LLPayAuthSMS activity;

	AgreementCheckListener(LLPayAuthSMS activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.payButton.setEnabled(isChecked && activity.smsCodeEdit.getText().length() >= 6);
	}
}
