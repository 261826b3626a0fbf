package com.zenbevio.secure.custom.activity;

import android.text.Editable;
import android.text.TextWatcher;

/** Paying needs the six-digit SMS code. */
class SmsCodeWatcher implements TextWatcher {
	private final LLPayAuthSMS activity;

	SmsCodeWatcher(LLPayAuthSMS activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.smsCodeEdit.setError(false);
		activity.payButton.setEnabled(s.length() >= 6);
	}
}
