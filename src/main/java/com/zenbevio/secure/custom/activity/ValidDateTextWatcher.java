package com.zenbevio.secure.custom.activity;

import android.text.Editable;
import android.text.TextWatcher;

/** Rechecks the card form when the valid date is set, then moves on to the CVV2. */
class ValidDateTextWatcher implements TextWatcher {
	private final LLBindCardDetail activity;

	ValidDateTextWatcher(LLBindCardDetail activity) {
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
		if (s.length() == 6 && activity.needCvv2) {
			activity.moveFocusToCvv2();
		}
	}
}
