package com.zenbevio.secure.custom.activity;

import android.content.Intent;
import android.view.View;

/** The back button of a failed payment: back to entering a card. */
class FailureReturnClickListener implements View.OnClickListener {
	private final LLPayFailure activity;

	FailureReturnClickListener(LLPayFailure activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, LLBindCardInit.class);
		intent.putExtra("pay_failure_btn", "return_btn");
		activity.startActivity(intent);
		activity.finish();
	}
}
