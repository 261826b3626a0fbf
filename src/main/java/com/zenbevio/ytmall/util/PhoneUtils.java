package com.zenbevio.ytmall.util;

public class PhoneUtils {

	/** A mainland mobile number: 11 digits beginning with 13 to 19. */
	public static boolean isMobileNumber(String number) {
		return number != null && number.matches("1[3-9][0-9]{9}");
	}
}
