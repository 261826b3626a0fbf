package com.evrovan.valdatra.message.presentation.message;

import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

/**
 * Helpers for the numbers shown in message screens.
 */
public class MessageUtil {

	/** Where number is from (city, or country for foreign numbers), "" when unknown. */
	public static String getRegion(String number) {
		NumberLookup lookup = ServiceLocator.getInstance().getService(NumberLookup.class);
		if (lookup == null || TextUtils.isEmpty(number)) {
			return "";
		}
		PhoneNumberInfo info = lookup.lookupByNumber(number);
		String region = info == null ? null : info.getRegion();
		return region == null ? "" : region;
	}
}
