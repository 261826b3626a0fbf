package com.zenbevio.secure.custom.activity;

import android.view.View;

/** The back button of the about page. */
class AboutReturnClickListener implements View.OnClickListener {
	private final LLAboutLL activity;

	AboutReturnClickListener(LLAboutLL activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
