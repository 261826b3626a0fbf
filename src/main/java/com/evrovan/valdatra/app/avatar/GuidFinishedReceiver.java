package com.evrovan.valdatra.app.avatar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The first-run guide is over ("weibo_import_guid_finished"): the import screen that belongs to it closes. */
class GuidFinishedReceiver extends BroadcastReceiver {
	private final WeiboImportAvatarActivity activity;

	GuidFinishedReceiver(WeiboImportAvatarActivity activity, byte unused) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
