package com.evrovan.valdatra.framework.telephony;

import android.text.TextUtils;

/**
 * A number as PhoneNumberParser takes it apart: the original text, its digits, the digits without
 * a dial-in prefix, the number itself (a landline with its area code), its kind and its place.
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

	/**
	 * The whole number, a landline's area code put back before the local number that the parser
	 * sets, so that "010-12345678" and "+86 10 1234 5678" give "01012345678".
	 */
	public String getNumber() {
		if (type == 2 && !TextUtils.isEmpty(cityCode)) {
			return cityCode + number;
		}
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/** The same whole number as getNumber. */
	public String getNormalizedNumber() {
		return getNumber();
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

	/**
	 * Where a number at home is from and, for a mobile number, its network: "北京 移动" for a
	 * Beijing China Mobile number, "北京" for a Beijing landline; empty for other kinds.
	 */
	public String getCarrier() {
		if (type == 1) {
			return (cityName + " " + mobileNetwork(number)).trim();
		}
		return type == 2 ? cityName : "";
	}

	private static String mobileNetwork(String number) {
		String prefix = number.length() >= 3 ? number.substring(0, 3) : "";
		if (MOBILE.contains(prefix)) {
			return "移动";
		} else if (UNICOM.contains(prefix)) {
			return "联通";
		} else if (TELECOM.contains(prefix)) {
			return "电信";
		}
		return "";
	}

	// the three networks' mobile prefixes
	private static final String MOBILE = "134,135,136,137,138,139,147,150,151,152,157,158,159,172,178,182,183,184,187,188,195,197,198";
	private static final String UNICOM = "130,131,132,145,155,156,166,167,171,175,176,185,186,196";
	private static final String TELECOM = "133,149,153,173,174,177,180,181,189,190,191,193,199";
}
