package com.zenbevio.secure.custom.activity;

import android.view.View;

/** "Not now" on the id check before a gesture password is set: leaves it unset. */
class DontSetupClickListener implements View.OnClickListener {
	private final LLAuthCardID activity;

	DontSetupClickListener(LLAuthCardID activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
