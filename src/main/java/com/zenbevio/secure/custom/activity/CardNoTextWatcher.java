package com.zenbevio.secure.custom.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows a card number in groups of four and lets the card be checked once it has at least 14
 * digits.
 */
class CardNoTextWatcher implements TextWatcher {
	private final LLBindCardInit activity;
	private boolean formatting;

	CardNoTextWatcher(LLBindCardInit activity) {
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
		if (formatting) {
			return;
		}
		String digits = s.toString().replaceAll("[^0-9]", "");
		StringBuilder grouped = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				grouped.append(' ');
			}
			grouped.append(digits.charAt(i));
		}
		if (!grouped.toString().equals(s.toString())) {
			formatting = true;
			s.replace(0, s.length(), grouped);
			formatting = false;
		}
		activity.addBankButton.setEnabled(digits.length() >= 14);
	}
}
