/*
 * Client packet carrying app version, SDK version, package and channel. Each override replaces the
 * inherited builder, adds these four properties in the same order, then hands off to the parent
 * method for the returned string. Because the builder is new on every call, each result reflects
 * only the current field values.
 */
package com.evrovan.udp.push.packet;

/**
 * 客户端绑定的 Packet
 */
public class BindClientPacket extends ClientPacket{
	
	private String app_version;
	private String sdk_version;
	private String pack;
	private String channel;
	public String getApp_version() {
		return app_version;
	}
	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}
	public String getSdk_version() {
		return sdk_version;
	}
	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}
	public String getPack() {
		return pack;
	}
	public void setPack(String pack) {
		this.pack = pack;
	}

	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	@Override
	public String toJsonBeforeSig() {
		// Fields that were never set are passed to the add methods as null.
		beforeSigSb = new StringBuilder("");
		addBeforeSigJsonProperty("app_version", getApp_version());
		addBeforeSigJsonProperty("sdk_version", getSdk_version());
		addBeforeSigJsonProperty("pack", getPack());
		addBeforeSigJsonProperty("channel", getChannel());
		return super.toJsonBeforeSig();
	}
	@Override
	public String toJson() {
		sb = new StringBuilder("");
		addJsonProperty("app_version", getApp_version());
		addJsonProperty("sdk_version", getSdk_version());
		addJsonProperty("pack", getPack());
		addJsonProperty("channel", getChannel());
		return super.toJson();
	}
}
