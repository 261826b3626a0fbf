package com.zenbevio.secure.custom.activity;

import android.app.Dialog;
import android.view.View;

import com.zenbevio.secure.custom.sms.SmsCodeInfo;

/** The code read from an SMS is taken: it is filled in and the payment confirmed. */
class InterceptConfirmListener implements View.OnClickListener {
	private final LLPayAuthSMS activity;
	private final Dialog dialog;
	private final SmsCodeInfo info;

	InterceptConfirmListener(LLPayAuthSMS activity, Dialog dialog, SmsCodeInfo info) {
		this.activity = activity;
		this.dialog = dialog;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.smsCodeEdit.setText(info.code);
		activity.confirmPay();
	}
}
