package com.zenbevio.secure.custom.activity;

import android.content.Intent;
import android.view.View;

/** A forgotten gesture password is set again after the id check of the first bound card. */
class ForgetPasswordClickListener implements View.OnClickListener {
	private final LLPayCheckPatternLock activity;

	ForgetPasswordClickListener(LLPayCheckPatternLock activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, LLAuthCardID.class);
		intent.putExtra("PAY_CARD_REQ", activity.firstBindCard);
		intent.putExtra("turn_prepage", "SET_PATTERN");
		activity.startActivity(intent);
		activity.finish();
	}
}
