package com.evrovan.valdatra.framework.telephony.model;

/**
 * One service the caller-ID answer offers for a number (shown under the caller card): type "0"
 * opens a shop's detail page by its id, any other type opens its page URL. needsLocation asks for
 * the phone's position to be sent along.
 */
public class CallHistoryEntry {
	private final String description;
	private final String shopId;
	private final String iconId;
	private final String iconUrl;
	private final String title;
	private final String type;
	private final boolean needsLocation;
	private final String url;

	public CallHistoryEntry(String description, String shopId, String iconId, String iconUrl, String title,
			String type, boolean needsLocation, String url) {
		this.description = description;
		this.shopId = shopId;
		this.iconId = iconId;
		this.iconUrl = iconUrl;
		this.title = title;
		this.type = type;
		this.needsLocation = needsLocation;
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public String getShopId() {
		return shopId;
	}

	public String getIconId() {
		return iconId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public boolean needsLocation() {
		return needsLocation;
	}

	public String getUrl() {
		return url;
	}
}
