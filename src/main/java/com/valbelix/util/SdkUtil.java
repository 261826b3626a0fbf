package com.valbelix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps of the device and app records.
 */
public final class SdkUtil {

	private SdkUtil() {
	}

	/** Now, in milliseconds since 1970, as text. */
	public static String timestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** Today as "yyyy-MM-dd". */
	public static String date() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
}
