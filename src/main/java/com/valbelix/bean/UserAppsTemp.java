package com.valbelix.bean;

import com.valbelix.util.SdkUtil;

/**
 * Per-app snapshot record. The date and all three time fields are filled at construction.
 */
public class UserAppsTemp extends Info {

	private String uid;
	/**
	 * Date and timestamp are read separately, so near midnight they could fall on different days.
	 */
	private String dd = SdkUtil.date();
	private String ts = SdkUtil.timestamp();
	/**
	 * Defaults to the construction time, not the real install time, until setFirstInstallTime is
	 * called.
	 */
	private String firstInstallTime = SdkUtil.timestamp();
	private String appname;
	private String appid;
	private String channel;
	private String apptype;
	private String appver;
	private String action;
	private String appkey;
	public String getAction() {
		return action;
	}

	/**
	 * getAppId, getAppName and getAppVer read the lowercase fields appid, appname and appver.
	 */
	public String getAppId() {
		return appid;
	}

	public String getAppName() {
		return appname;
	}

	public String getAppVer() {
		return appver;
	}

	public String getAppkey() {
		return appkey;
	}

	public String getApptype() {
		return apptype;
	}

	public String getChannel() {
		return channel;
	}

	public String getDd() {
		return dd;
	}

	public String getFirstInstallTime() {
		return firstInstallTime;
	}

	public String getTs() {
		return ts;
	}

	public String getUid() {
		return uid;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setAppId(String appid) {
		this.appid = appid;
	}

	public void setAppName(String appname) {
		this.appname = appname;
	}

	public void setAppVer(String appver) {
		this.appver = appver;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setDd(String dd) {
		this.dd = dd;
	}

	public void setFirstInstallTime(String firstInstallTime) {
		this.firstInstallTime = firstInstallTime;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
