package com.evrovan.valdatra.framework.telephony.model;

/**
 * The text the caller-ID answer gives as the caller's name, with the page it comes from and where
 * and on which network the number is.
 */
public class CallNameInfo {
	private final String text;
	private final String url;
	private final String location;
	private final String carrier;

	public CallNameInfo(String text, String url, String location, String carrier) {
		this.text = text;
		this.url = url;
		this.location = location;
		this.carrier = carrier;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public String getLocation() {
		return location;
	}

	public String getCarrier() {
		return carrier;
	}
}
