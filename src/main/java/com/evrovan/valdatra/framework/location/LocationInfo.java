package com.evrovan.valdatra.framework.location;

/**
 * Location information.
 *
 */
public final class LocationInfo {

	/** Latitude. */
	private double latitude = 0;

	/** Longitude. */
	private double longitude = 0;

	/** City. */
	private String city = "";

	/** Time obtained. */
	private long time = 0;

	/**
	 * Leaves latitude, longitude and time at 0, so LocationService.isStale reports this instance
	 * as stale for any timeout.
	 */
	public LocationInfo() {
		super();
	}

	public LocationInfo(double latitude, double longitude, String city, long time) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.time = time;
	}

	/**
	 * Time 0 makes this instance stale as soon as it is checked, whatever the city is.
	 */
	public LocationInfo(String city) {
		this(0, 0, city, 0);
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Never returns null, even after setCity(null) or a null city passed to a constructor.
	 */
	public String getCity() {
		return (city == null) ? "" : city;
	}

	/**
	 * Sets the city.
	 * 
	 * @param city
	 *            City.
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Retrieves the time the location was obtained.
	 * 
	 * @return Time the location was obtained.
	 */
	public long getTime() {
		return time;
	}

	@Override
	public String toString() {
		// Renders as "(city)[lat, lng]"; %f prints six decimals, e.g. "(X)[39.900000,
		// 116.400000]".
		String stat = "(%s)[%f, %f]";
		return String.format(stat, this.getCity(), this.getLatitude(), this.getLongitude());
	}

}
