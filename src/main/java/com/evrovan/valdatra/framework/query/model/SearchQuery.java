package com.evrovan.valdatra.framework.query.model;

/**
 * The action a search result row carries: its kind (1 a named app action, 2 a partner page, 3 an
 * extra result list), the words and category it searches, and the page and pingback key it opens.
 */
public class SearchQuery {
	private int resultType;
	private String action;
	private String keyword;
	private String name;
	private String category;
	private String title;
	private String url;
	private String locationUrl;
	private String extraData;
	private String pingbackTag;

	public int getResultType() {
		return resultType;
	}

	public String getAction() {
		return action;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getLocationUrl() {
		return locationUrl;
	}

	public String getExtraData() {
		return extraData;
	}

	public String getPingbackTag() {
		return pingbackTag;
	}
}
