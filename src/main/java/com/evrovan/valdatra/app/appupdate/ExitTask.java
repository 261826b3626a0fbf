package com.evrovan.valdatra.app.appupdate;

import android.content.Context;
import android.content.Intent;

/** Leaves a forced update that the user backs out of: goes to the home screen. */
class ExitTask implements Runnable {

	private final Context context;

	ExitTask(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void run() {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(home);
	}
}
