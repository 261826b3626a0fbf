package com.zenbevio.secure.custom.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Opens the dialler to call the card's bank. */
class CallClickListener implements View.OnClickListener {
	private final LLPayFailure activity;

	CallClickListener(LLPayFailure activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")));
		} catch (ActivityNotFoundException e) {
			// No dialler on this device.
		}
	}
}
