package com.evrovan.valdatra.app.share.target;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.evrovan.valdatra.app.share.SharableData;
import com.evrovan.valdatra.app.share.wechat.ShareCallback;

/** Shares the text and link through the system's send intent, to one app's package. */
abstract class AppShareTarget extends ShareTarget {
	private final String packageName;
	private final String appName;

	AppShareTarget(String title, int iconId, int pressedIconId, String dataKey, String packageName,
			String appName) {
		super(title, iconId, pressedIconId, dataKey);
		this.packageName = packageName;
		this.appName = appName;
	}

	@Override
	public void share(Activity activity, SharableData data, ShareCallback callback) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(packageName);
		intent.putExtra(Intent.EXTRA_SUBJECT, data.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, data.getText() + " " + data.getUrl());
		try {
			activity.startActivity(intent);
			callback.OnShareCompleted(ShareCallback.ShareStatus.OK, "");
		} catch (ActivityNotFoundException e) {
			callback.OnShareCompleted(ShareCallback.ShareStatus.Error, appName + "未安装");
		}
	}
}
