package com.evrovan.valdatra.framework.telephony;

import android.text.TextUtils;

/**
 * A number as PhoneNumberParser takes it apart: the original text, its digits, the digits without
 * a dial-in prefix, the number itself (a landline without its area code), its kind and its place.
 * Kinds: 0 unknown, 1 mobile, 2 landline, 3 international, 4 special region.
 */
public class PhoneNumberInfo {
	private final String originalNumber;
	private String digits = "";
	private String strippedNumber = "";
	private String number;
	private int type = 0;
	private String countryCode = "";
	private String countryName = "";
	private String cityCode = "";
	private String cityName = "";

	public PhoneNumberInfo(String originalNumber) {
		this.originalNumber = originalNumber;
		this.number = originalNumber;
	}

	public String getOriginalNumber() {
		return originalNumber;
	}

	public String getDigits() {
		return digits;
	}

	public void setDigits(String digits) {
		this.digits = digits;
	}

	public String getStrippedNumber() {
		return strippedNumber;
	}

	public void setStrippedNumber(String strippedNumber) {
		this.strippedNumber = strippedNumber;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * The number with its area code put back for a landline, so that "010-12345678" and
	 * "+86 10 1234 5678" give the same text.
	 */
	public String getNormalizedNumber() {
		if (type == 2 && !TextUtils.isEmpty(cityCode)) {
			return cityCode + number;
		}
		return number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCountry(String code, String name) {
		this.countryCode = code;
		this.countryName = name;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCity(String code, String name) {
		this.cityCode = code;
		this.cityName = name;
	}

	/** Area code of a landline, or of the city a mobile number belongs to, e.g. "010". */
	public String getCityCode() {
		return cityCode;
	}

	public String getCity() {
		return cityName;
	}

	/** Where the number is from: the country or special region for kinds 3 and 4, else the city. */
	public String getRegion() {
		return type == 3 || type == 4 ? countryName : cityName;
	}
}
