package com.zenbevio.ytmall.activity;

import com.zenbevio.secure.customize.qihoo.IRemoteServiceCallback;

/** The pay service is done with an unpaid order's payment: the loading dialog goes. */
class PayCallback implements IRemoteServiceCallback {
	private final YT_ConsumDetail activity;

	PayCallback(YT_ConsumDetail activity) {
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
