package com.evrovan.valdatra.app.search.detail.navigation;

import android.util.Log;

public class BaiduMapApp implements MapApp {

	private double lat;
	private double lng;
	private String title;

	public BaiduMapApp(double lat, double lng, String title) {
		super();
		this.lat = lat;
		this.lng = lng;
		this.title = title;
	}

	@Override
	public String getPackageName() {
		return "com.baidu.BaiduMap";
	}

	/**
	 * Coordinates go out as GCJ-02; %f uses the default locale, so the decimal separator follows
	 * it, and title is not URL-encoded.
	 */
	@Override
	public String buildUri() {
		String uri = String
				.format("bdapp://map/marker?location=%f,%f&title=%s&content=&src=sogou&coord_type=gcj02",
						lat, lng, title);
		Log.i("POI", uri);
		return uri;
	}
}
