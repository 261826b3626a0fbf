package com.valbelix.bean;

import com.valbelix.util.SdkUtil;

/**
 * Status record for one app. appid, appname and appver each have two accessor spellings that read
 * and write the same field.
 */
public class AppStatus extends Info{
	private String appkey;
	private String uid;

	/**
	 * Starts empty rather than null, so string use of dd before setDd never throws.
	 */
	private String dd = "";
	/**
	 * Fixed at construction time. Later sends keep this value unless setTs is called.
	 */
	private String ts = SdkUtil.timestamp();
	private String appname;
	private String appid;
	private String appver;
	private String channel;
	private String apptype;
	private String action;

	public String getAction() {
		return action;
	}

	/**
	 * Same field as getAppid. Either setter changes what both getters return.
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

	public String getAppid() {
		return appid;
	}

	public String getAppkey() {
		return appkey;
	}

	public String getAppname() {
		return appname;
	}

	public String getApptype() {
		return apptype;
	}

	public String getAppver() {
		return appver;
	}

	public String getChannel() {
		return channel;
	}

	public String getDd() {
		return dd;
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

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	public void setAppver(String appver) {
		this.appver = appver;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setDd(String dd) {
		this.dd = dd;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Debug form only, not JSON. A null field prints as "null".
	 */
	@Override
	public String toString() {
		return "AppStatus [appkey=" + appkey + ", uid=" + uid + ", dd=" + dd
				+ ", ts=" + ts + ", appname=" + appname + ", appid=" + appid
				+ ", appver=" + appver + ", channel=" + channel + ", apptype="
				+ apptype + ", action=" + action + "]";
	}
}
