/*
 * Holds the details of one point of interest as built by PoiDetailParser.parseDetail: photo, name,
 * phones, address, linked items, coordinates, item lists and a rating. Every field is set once by
 * the constructor and then only read through getters. The rating stays as text until getRatingNum
 * converts it.
 */
package com.evrovan.valdatra.app.search.detail;

import android.text.TextUtils;

import java.util.List;

public class PoiDetail {
	private String photoUrl;
	private String name;
	private String[] phones;
	private String address;
	private PoiItem officialWeb;
	private PoiItem weibo;
	/**
	 * The -1 initializers never survive, because the only constructor assigns both coordinates;
	 * PoiDetailParser passes 0.0 when the JSON has no latitude or longitude.
	 */
	private double latitude = -1;
	private double longitude = -1;
	private PoiItem source;
	private List<PoiItem> deals;
	private List<PoiItem> coupons;
	private List<PoiItem> extras;

	private String ratingNum = "";

	private String ratingTitle = "";

	public List<PoiItem> getCoupons() {
		return coupons;
	}

	public PoiDetail(String photoUrl, String name, String[] phones,
			String address, PoiItem officialWeb, PoiItem weibo,
			PoiItem source, double latitude, double longitude,
			List<PoiItem> deals, List<PoiItem> coupons, List<PoiItem> extras,
			String ratingNum, String ratingTitle) {
		super();
		this.photoUrl = photoUrl;
		this.name = name;
		this.phones = phones;
		this.address = address;
		this.officialWeb = officialWeb;
		this.weibo = weibo;
		this.source = source;
		this.latitude = latitude;
		this.longitude = longitude;
		this.deals = deals;
		this.coupons = coupons;
		this.extras = extras;
		this.ratingNum = ratingNum;
		this.ratingTitle = ratingTitle;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getName() {
		return name;
	}

	public String[] getPhones() {
		return phones;
	}

	public String getAddress() {
		return address;
	}

	public PoiItem getOfficialWeb() {
		return officialWeb;
	}

	public PoiItem getWeibo() {
		return weibo;
	}

	public PoiItem getSource() {
		return source;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public List<PoiItem> getDeals() {
		return deals;
	}

	public List<PoiItem> getExtras() {
		return extras;
	}

	/**
	 * Converts ratingNum on every call instead of storing a float. Null, empty or unparsable text
	 * yields 0, so "4.5" gives 4.5f and "n/a" gives 0.
	 */
	public float getRatingNum() {
		float result = 0;
		if (!TextUtils.isEmpty(ratingNum)) {
			try {
				result = Float.parseFloat(ratingNum);
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}

	public String getRatingTitle() {
		return ratingTitle;
	}
}
