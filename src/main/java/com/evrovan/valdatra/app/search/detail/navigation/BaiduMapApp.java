package com.evrovan.valdatra.app.search.detail.navigation;

import android.net.Uri;
import android.util.Log;

import java.util.Locale;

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
	 * Coordinates go out as GCJ-02 with a '.' decimal point whatever the default locale, and the
	 * title is URL-encoded, so a '&' or '#' in it stays part of the title.
	 */
	@Override
	public String buildUri() {
		String uri = String
				.format(Locale.US, "bdapp://map/marker?location=%f,%f&title=%s&content=&src=sogou&coord_type=gcj02",
						lat, lng, Uri.encode(title));
		Log.i("POI", uri);
		return uri;
	}
}
