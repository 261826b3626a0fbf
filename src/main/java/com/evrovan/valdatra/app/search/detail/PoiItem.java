package com.evrovan.valdatra.app.search.detail;

/**
 * One link row of a place's detail (a deal, coupon, extra, the official site, weibo or the data
 * source): its icon (URL, or a built-in icon id, -1 for none), title, link, the price prefix of a
 * deal, its two pingback keys (pb when opened from search, pb_tj from a recommendation) and an
 * extra note.
 */
public class PoiItem {
	private String iconUrl;
	private int type;
	private String name;
	private String url;
	private String prefix;
	private String pageId;
	private String detailId;
	private String extra;

	public PoiItem(String iconUrl, int type, String name, String url, String prefix, String pageId,
			String detailId, String extra) {
		this.iconUrl = iconUrl;
		this.type = type;
		this.name = name;
		this.url = url;
		this.prefix = prefix;
		this.pageId = pageId;
		this.detailId = detailId;
		this.extra = extra;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getPageId() {
		return pageId;
	}

	public String getDetailId() {
		return detailId;
	}

	public String getExtra() {
		return extra;
	}
}
