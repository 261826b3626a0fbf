package com.zenbevio.secure.custom.activity;

import android.view.View;

import com.zenbevio.secure.custom.domain.ErrorCode;
import com.zenbevio.secure.custom.domain.PayResult;
import com.zenbevio.secure.custom.util.ActivityStack;

/** Gives up the payment: the app that asked for it is told it failed. */
class BackClickListener implements View.OnClickListener {
	private final LLPayFailure activity;

	BackClickListener(LLPayFailure activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sendPayResult(new PayResult(ErrorCode.PAY_FAIL));
		ActivityStack.finishAll();
	}
}
