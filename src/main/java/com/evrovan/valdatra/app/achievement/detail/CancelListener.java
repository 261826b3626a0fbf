package com.evrovan.valdatra.app.achievement.detail;

import android.content.DialogInterface;

import com.evrovan.valdatra.app.ui.dialog.ToastManager;

/** The refresh dialog was cancelled: the list stays as it was. */
final class CancelListener implements DialogInterface.OnCancelListener {
	private final AchievementDetailActivity activity;

	CancelListener(AchievementDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (!activity.isFinishing()) {
			ToastManager.getInstance().show("已取消刷新");
		}
	}
}
