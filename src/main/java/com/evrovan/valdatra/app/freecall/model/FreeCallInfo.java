package com.evrovan.valdatra.app.freecall.model;

/**
 * The free-call account the server hands back when a number is bound: the VoIP client id and
 * password, the bound number and the free minutes already used.
 */
public class FreeCallInfo {
	private final String clientId;
	private final String clientPassword;
	private final String phoneNumber;
	private final String usedTime;

	public FreeCallInfo(String clientId, String clientPassword, String phoneNumber, String usedTime) {
		this.clientId = clientId;
		this.clientPassword = clientPassword;
		this.phoneNumber = phoneNumber;
		this.usedTime = usedTime;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientPassword() {
		return clientPassword;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/** Minutes used, as an integer string. */
	public String getUsedTime() {
		return usedTime;
	}
}
