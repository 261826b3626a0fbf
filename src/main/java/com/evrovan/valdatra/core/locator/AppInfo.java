package com.evrovan.valdatra.core.locator;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * What the program knows of its own build: version, build code and release channel, read from its
 * package (the channel from the manifest's UMENG_CHANNEL meta-data, "" without one).
 */
public class AppInfo {

	protected final Context context;

	AppInfo(Context context) {
		this.context = context;
	}

	private PackageInfo packageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return new PackageInfo();
		}
	}

	public String getVersionName() {
		String name = packageInfo().versionName;
		return name != null ? name : "";
	}

	public String getVersion() {
		return getVersionName();
	}

	public String getAppVersion() {
		return getVersionName();
	}

	/** No label is given for this build: an empty one. */
	public String getVersionLabel() {
		return "";
	}

	public int getBuildNumber() {
		return packageInfo().versionCode;
	}

	public String getBuildCode() {
		return String.valueOf(getBuildNumber());
	}

	public String getProductName() {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public String getChannel() {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}

	public String getChannelId() {
		return getChannel();
	}

	public String getChannelCode() {
		return getChannel();
	}

	public String getReleaseNumber() {
		return getChannel();
	}
}
