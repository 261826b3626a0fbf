package com.zenbevio.secure.custom.activity;

import android.graphics.Color;
import android.view.View;

import com.zenbevio.secure.custom.util.SmsCountdown;

/** Shows the seconds until the SMS code may be sent again, then offers to send it again. */
class CountdownListener implements SmsCountdown.OnCountdownListener {
	private final LLPayAuthSMS activity;

	CountdownListener(LLPayAuthSMS activity) {
		this.activity = activity;
	}

	@Override
	public void onTick(int secondsLeft) {
		activity.secondsText.setVisibility(View.VISIBLE);
		activity.secondsText.setText(String.valueOf(secondsLeft));
	}

	@Override
	public void onFinish() {
		activity.secondsText.setVisibility(View.GONE);
		activity.smsTip03.setText(activity.getString(activity.getStringId("ll_resend_sms")));
		activity.smsTip03.setTextColor(Color.parseColor("#0086d0"));
		activity.resendLayout.setEnabled(true);
		activity.resendLayout.setBackgroundColor(Color.WHITE);
		activity.resendLayout.setOnClickListener(activity);
	}
}
