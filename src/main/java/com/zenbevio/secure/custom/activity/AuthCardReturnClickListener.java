package com.zenbevio.secure.custom.activity;

import android.view.View;

/** The back button of the id check. */
class AuthCardReturnClickListener implements View.OnClickListener {
	private final LLAuthCardID activity;

	AuthCardReturnClickListener(LLAuthCardID activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
