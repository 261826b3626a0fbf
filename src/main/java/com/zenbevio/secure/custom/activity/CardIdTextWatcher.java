package com.zenbevio.secure.custom.activity;

import android.text.Editable;
import android.text.TextWatcher;

/** Lets the id check go on once four characters are typed. */
class CardIdTextWatcher implements TextWatcher {
	private final LLAuthCardID activity;

	CardIdTextWatcher(LLAuthCardID activity) {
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
		activity.nextButton.setEnabled(s.toString().trim().length() == 4);
	}
}
