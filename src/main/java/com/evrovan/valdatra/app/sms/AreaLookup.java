package com.evrovan.valdatra.app.sms;

import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

/** Where a number is from (电话归属地), for the second line of the SMS screens' contact rows. */
public class AreaLookup {
	private static AreaLookup instance;

	public static synchronized AreaLookup getInstance() {
		if (instance == null) {
			instance = new AreaLookup();
		}
		return instance;
	}

	/** "北京 移动" for a Beijing mobile number, the city for a landline; null when unknown. */
	public String getArea(String number) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		NumberLookup lookup = ServiceLocator.getInstance().getService(NumberLookup.class);
		PhoneNumberInfo info = lookup == null ? null : lookup.lookupByNumber(number);
		String area = info == null ? null : info.getCarrier();
		return TextUtils.isEmpty(area) ? null : area;
	}
}
