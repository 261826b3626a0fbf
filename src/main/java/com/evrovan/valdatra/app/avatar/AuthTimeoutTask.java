package com.evrovan.valdatra.app.avatar;

/** No proving SMS came in time: the number is not bound. */
class AuthTimeoutTask implements Runnable {
	private final AuthActivity activity;

	AuthTimeoutTask(AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		AuthActivity.unregisterSmsObserver(activity);
		if (activity.authorizing) {
			AuthActivity.clearAuthorizing(activity);
			AuthActivity.handleAuthResult(activity, 0);
		}
	}
}
