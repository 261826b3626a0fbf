package com.valbelix.bean;

import com.valbelix.util.SdkUtil;

/**
 * Record for one app event. toString renders it as a JSON object.
 */
public class AppLite extends Info{
	private String appKey;

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}

	private String appId;
	private String uid;
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * 应用的名字
	 */
	private String appName;
	/**
	 * 应用的版本
	 */
	private String appVer;

	private String appAction;
	/**
	 * 应用的时间戳
	 */
	private String ts = SdkUtil.timestamp();

	public String getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppVer() {
		return appVer;
	}

	public String getTs() {
		return ts;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppVer(String appVer) {
		this.appVer = appVer;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public String getAppAction() {
		return appAction;
	}

	public void setAppAction(String appAction) {
		this.appAction = appAction;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	private String appType;


	/**
	 * Values are concatenated without escaping. A quote or backslash inside any field gives
	 * invalid JSON, and a null field is written as the string "null".
	 */
	@Override
	public String toString() {
		return "{\"appKey\":\"" + appKey + "\",\"uid\":\"" + uid
				+ "\",\"appName\":\"" + appName + "\",\"appId\":\"" + appId
				+ "\",\"appVer\":\"" + appVer + "\",\"appType\":\"" + appType
				+ "\",\"appAction\":\"" + appAction + "\",\"ts\":\"" + ts
				+ "\"}";
	}

}
