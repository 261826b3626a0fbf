package com.zenbevio.ytmall.activity;

import com.zenbevio.secure.customize.qihoo.IRemoteServiceCallback;

/** The pay service is done with the top-up's payment: the loading dialog goes. */
class PayListener implements IRemoteServiceCallback {
	private final YT_Main activity;

	PayListener(YT_Main activity) {
		this.activity = activity;
	}

	@Override
	public boolean isHideLoadingScreen() {
		return true;
	}

	@Override
	public void payEnd(boolean paid, String retCode) {
		activity.dismissLoading();
	}
}
