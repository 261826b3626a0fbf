package com.zenbevio.secure.custom.activity;

import android.content.Intent;
import android.view.View;

/** Pays the failed order with another card. */
class OtherCardClickListener implements View.OnClickListener {
	private final LLPayFailure activity;

	OtherCardClickListener(LLPayFailure activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, LLBindCardInit.class);
		intent.putExtra("pay_failure_btn", "othercard_pay_btn");
		activity.startActivity(intent);
		activity.finish();
	}
}
