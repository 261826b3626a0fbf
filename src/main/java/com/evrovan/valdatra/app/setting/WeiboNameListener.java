package com.evrovan.valdatra.app.setting;

import com.evrovan.valdatra.app.common.LoginManager;

/** Shows the bound Weibo account's name once it is known. */
class WeiboNameListener implements LoginManager.NameListener {
	private final WeiboSettingActivity activity;

	WeiboNameListener(WeiboSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onName(String name) {
		activity.accountView.setText(name);
	}
}
