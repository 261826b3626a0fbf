/*
 * Client packet carrying an app package name. It writes the name under the key pack into both the
 * pre-signature and the full JSON builders, then returns the parent's result.
 */
package com.evrovan.udp.push.packet;

/**
 * 客户端上报应用包名激活sdk
 */
public class ActiveClientPacket extends ClientPacket{
	
	/**
	 * Starts as an empty string rather than null, so an unset name is still passed to the add
	 * methods as a string.
	 */
	private String pack = "";

	public String getPkg() {
		return pack;
	}

	public void setPkg(String pack) {
		this.pack = pack;
	}
	
	@Override
	public String toJsonBeforeSig() {
		beforeSigSb = new StringBuilder("");
		addBeforeSigJsonProperty("pack", pack);
		return super.toJsonBeforeSig();
	}

	@Override
	public String toJson() {
		sb = new StringBuilder("");
		addJsonProperty("pack", pack);
		return super.toJson();
	}	
}
