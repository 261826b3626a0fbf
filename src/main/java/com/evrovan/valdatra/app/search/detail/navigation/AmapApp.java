/*
 * Builds an androidamap viewMap URI from the stored latitude, longitude and title, for the app
 * named by getPackageName. String.format inserts the values as given, and %f writes six decimals,
 * so a latitude of 39.9 becomes 39.900000.
 */
package com.evrovan.valdatra.app.search.detail.navigation;

public class AmapApp implements MapApp {

	private double lat;
	private double lng;
	private String title;
	
	
	public AmapApp(double lat, double lng, String title) {
		super();
		this.lat = lat;
		this.lng = lng;
		this.title = title;
	}

	@Override
	public String getPackageName() {
		return "com.autonavi.minimap";
	}

	@Override
	public String buildUri() {
		return String.format("androidamap://viewMap?sourceApplication=appname&poiname=%s&lat=%f&lon=%f&dev=0", title, lat, lng);
	}

}
