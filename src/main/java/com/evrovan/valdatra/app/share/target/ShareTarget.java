package com.evrovan.valdatra.app.share.target;

import android.app.Activity;

import com.evrovan.valdatra.app.share.SharableData;
import com.evrovan.valdatra.app.share.wechat.ShareCallback;

/**
 * One place a share can go: its title and icons in the picker, the intent extra that holds its data,
 * and the sending itself.
 */
public abstract class ShareTarget {
	private final String title;
	private final int iconId;
	private final int pressedIconId;
	private final String dataKey;

	protected ShareTarget(String title, int iconId, int pressedIconId, String dataKey) {
		this.title = title;
		this.iconId = iconId;
		this.pressedIconId = pressedIconId;
		this.dataKey = dataKey;
	}

	public String getTitle() {
		return title;
	}

	public int getIconId() {
		return iconId;
	}

	public int getPressedIconId() {
		return pressedIconId;
	}

	/** The intent extra with this target's own SharableData. */
	public String getDataKey() {
		return dataKey;
	}

	public boolean isNetworkRequired() {
		return true;
	}

	public abstract void share(Activity activity, SharableData data, ShareCallback callback);
}
