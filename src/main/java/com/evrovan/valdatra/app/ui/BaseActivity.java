package com.evrovan.valdatra.app.ui;

import android.app.Activity;
import android.content.Intent;

import com.evrovan.valdatra.app.flurry.FlurryReporter2;
import com.evrovan.valdatra.core.broadcast.Broadcaster;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.passport.PassportService2;

public abstract class BaseActivity extends Activity {
	protected final Broadcaster getBroadcastService() {
		return ServiceLocator.getInstance().getService(Broadcaster.class);
	}

	private PassportService2 getAccountService() {
		return ServiceLocator.getInstance().getService(
				PassportService2.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getAccountService() != null)
			getAccountService().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (getAccountService() != null)
			getAccountService().onPause(this);
	}


	protected final void sendLocalBroadcast(Intent intent) {
		getBroadcastService().send(intent);

	}

	protected FlurryReporter2 getFlurry() {
		return ServiceLocator.getInstance().getService(FlurryReporter2.class);
	}

}
