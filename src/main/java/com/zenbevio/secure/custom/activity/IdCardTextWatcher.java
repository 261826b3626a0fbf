package com.zenbevio.secure.custom.activity;

import android.text.Editable;
import android.text.TextWatcher;

/** Keeps the id number's check character upper case and rechecks the card form. */
class IdCardTextWatcher implements TextWatcher {
	private final LLBindCardDetail activity;

	IdCardTextWatcher(LLBindCardDetail activity) {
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
		int x = s.toString().indexOf('x');
		if (x >= 0) {
			s.replace(x, x + 1, "X");
		}
		activity.updateNextButton();
	}
}
