package com.evrovan.valdatra.app.avatar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The avatar server's answer to binding the user's number ("result": 1 bound, 0 refused, 2 no answer). */
class AuthResultReceiver extends BroadcastReceiver {
	private final AuthActivity activity;

	AuthResultReceiver(AuthActivity activity, byte unused) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AuthActivity.unregisterSmsObserver(activity);
		AuthActivity.clearAuthorizing(activity);
		AuthActivity.handleAuthResult(activity, intent.getIntExtra("result", 0));
	}
}
