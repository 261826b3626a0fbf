package com.evrovan.valdatra.app.notifications.search;

import android.graphics.Bitmap;

/**
 * One shortcut of the notification-bar search: its icon (a built-in icon id, or an icon URL to
 * download), the label, and the scheme link a tap opens.
 */
public class SearchNotificationItem {
	private Bitmap icon;
	private String iconUri;
	private String iconId;
	private String desc;
	private String act;

	public SearchNotificationItem(Bitmap icon, String iconUri, String iconId, String desc, String act) {
		this.icon = icon;
		this.iconUri = iconUri;
		this.iconId = iconId;
		this.desc = desc;
		this.act = act;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public String getIconUri() {
		return iconUri;
	}

	public String getIconId() {
		return iconId;
	}

	public String getDesc() {
		return desc;
	}

	public String getAct() {
		return act;
	}
}
