package com.evrovan.valdatra.app.avatar;

import android.view.View;

import com.evrovan.valdatra.app.ui.dialog.ToastManager;

/** The wall's refresh button: fetches the contacts' Weibo avatars again. */
class TitleRefreshListener implements View.OnClickListener {
	private final AvatarWallActivity activity;

	TitleRefreshListener(AvatarWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.refreshing) {
			return;
		}
		if (!AvatarWallActivity.hasContacts()) {
			ToastManager.getInstance().show("通讯录里还没有联系人");
			return;
		}
		activity.startRefresh();
	}
}
