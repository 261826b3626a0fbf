package com.zenbevio.ytmall.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zenbevio.ytmall.util.PhoneUtils;
import com.zenbevio.ytmall.widget.YT_InputEditText;

/**
 * Shows the number being topped up in groups (138 0013 8000). A whole mobile number asks the mall
 * for its products; anything else clears them.
 */
class PhoneTextWatcher implements TextWatcher {
	private final YT_Main activity;
	private final YT_InputEditText input;
	private boolean formatting;

	PhoneTextWatcher(YT_Main activity, YT_InputEditText input) {
		this.activity = activity;
		this.input = input;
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
		for (int i = 0; i < digits.length() && i < 11; i++) {
			if (i == 3 || i == 7) {
				grouped.append(' ');
			}
			grouped.append(digits.charAt(i));
		}
		if (!grouped.toString().equals(s.toString())) {
			formatting = true;
			s.replace(0, s.length(), grouped);
			formatting = false;
		}
		activity.disableMoneyLayouts();
		if (digits.length() < 11) {
			activity.belongText.setVisibility(View.INVISIBLE);
		} else if (PhoneUtils.isMobileNumber(digits)) {
			activity.showNormalHint();
			activity.requestGoods();
		} else {
			activity.showPhoneError();
		}
	}
}
