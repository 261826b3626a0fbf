package com.evrovan.valdatra.framework.telephony.model;

/**
 * The text the caller-ID answer gives as the caller's name, with the page it comes from.
 */
public class CallNameInfo {
	private final String text;
	private final String url;

	public CallNameInfo(String text, String url) {
		this.text = text;
		this.url = url;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}
}
