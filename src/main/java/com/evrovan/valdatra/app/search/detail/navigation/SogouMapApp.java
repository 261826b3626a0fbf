/*
 * Builds a map.sogou.com web URI that marks the stored point with its title at zoom 18. The
 * coordinates are run through CoordinateConverter first.
 */
package com.evrovan.valdatra.app.search.detail.navigation;

import com.evrovan.valdatra.app.util.CoordinateConverter;

public class SogouMapApp implements MapApp {

	private double lat;
	private double lng;
	private String title;

	public SogouMapApp(double lat, double lng, String title) {
		super();
		this.lat = lat;
		this.lng = lng;
		this.title = title;
	}

	@Override
	public String getPackageName() {
		return "com.evrovan.map.android.maps";
	}

	@Override
	public String buildUri() {
		// Longitude is passed to the converter before latitude. The URI then writes element 1 of
		// the result before element 0, followed by the title in parentheses.
		double[] latlng = CoordinateConverter.convert(lng, lat);
		return String.format("http://map.sogou.com/map_api?what=@%f,%f(%s)&zoom=18&rc=0", latlng[1], latlng[0], title);
	}
}
