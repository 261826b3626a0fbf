/*
 * Immutable province and city pair built only inside this package; "A" and "B" print as "A_B".
 */
package com.evrovan.valdatra.framework.telephony.region;

public final class ProvinceCity {
	private String province;
	private String city;

	ProvinceCity(String province, String city) {
		this.province = province;
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	@Override
	public String toString() {
		return String.format("%s_%s", province, city);
	}
}
