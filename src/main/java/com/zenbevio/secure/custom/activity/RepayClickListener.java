package com.zenbevio.secure.custom.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/** Tries the failed payment again with the same card. */
class RepayClickListener implements View.OnClickListener {
	private final LLPayFailure activity;

	RepayClickListener(LLPayFailure activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("pay_failure_btn", "repay_btn");
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
