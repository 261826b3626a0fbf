package com.zenbevio.secure.custom.activity;

import android.view.View;

/** The back button of the gesture password check. */
class ReturnClickListener implements View.OnClickListener {
	private final LLPayCheckPatternLock activity;

	ReturnClickListener(LLPayCheckPatternLock activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
