package com.evrovan.valdatra.framework.telephony.region;

/**
 * A place with its code: an area code and city for a number at home, a calling code and country
 * abroad.
 */
public class RegionCity {
	private final String code;
	private final String name;

	public RegionCity(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
