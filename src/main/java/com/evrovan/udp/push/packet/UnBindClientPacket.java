/*
 * Client packet carrying only a package name. It writes the name into new pre-signature and full
 * JSON builders, then defers to the parent's serialisation.
 */
package com.evrovan.udp.push.packet;

public class UnBindClientPacket extends ClientPacket{
	private String pack;
	public String getPack() {
		return pack;
	}
	public void setPack(String pack) {
		this.pack = pack;
	}
	
	@Override
	public String toJsonBeforeSig() {
		beforeSigSb = new StringBuilder("");
		addBeforeSigJsonProperty("pack", getPack());
		return super.toJsonBeforeSig();
	}
	@Override
	public String toJson() {
		sb = new StringBuilder("");
		addJsonProperty("pack", getPack());
		return super.toJson();
	}

}
