package com.zenbevio.secure.custom.activity;

import android.content.DialogInterface;

import com.zenbevio.secure.custom.sms.SmsCodeInfo;

/** The code read from an SMS was not taken: a later SMS may offer its code again. */
class InterceptCancelListener implements DialogInterface.OnCancelListener {
	private final LLPayAuthSMS activity;

	InterceptCancelListener(LLPayAuthSMS activity, SmsCodeInfo info) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogShown = false;
	}
}
