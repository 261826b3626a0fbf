package com.zenbevio.secure.custom.activity;

import android.text.Editable;
import android.text.TextWatcher;

/** Rechecks the card form as the holder's name is typed. */
class UserNameTextWatcher implements TextWatcher {
	private final LLBindCardDetail activity;

	UserNameTextWatcher(LLBindCardDetail activity) {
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
		activity.updateNextButton();
	}
}
