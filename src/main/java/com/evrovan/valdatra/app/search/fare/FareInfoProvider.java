package com.evrovan.valdatra.app.search.fare;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Tells the SIM card's carrier from its operator code (MCC+MNC) and the SMS fare query that
 * carrier answers. Both are null for a missing SIM or an unknown carrier.
 */
public class FareInfoProvider {
	private static final String[] MOBILE = { "46000", "46002", "46004", "46007", "46008" };
	private static final String[] UNICOM = { "46001", "46006", "46009" };
	private static final String[] TELECOM = { "46003", "46005", "46011" };

	private Context context;

	public FareInfoProvider(Context context) {
		this.context = context;
	}

	public String getServiceProvider() {
		String operator = getSimOperator();
		if (matches(MOBILE, operator)) {
			return "中国移动";
		} else if (matches(UNICOM, operator)) {
			return "中国联通";
		} else if (matches(TELECOM, operator)) {
			return "中国电信";
		}
		return null;
	}

	public FareInfo getCurrentFareInfo() {
		String operator = getSimOperator();
		if (matches(MOBILE, operator)) {
			return new FareInfo("10086", "YE", "CXLL");
		} else if (matches(UNICOM, operator)) {
			return new FareInfo("10010", "CXHF", "CXLL");
		} else if (matches(TELECOM, operator)) {
			return new FareInfo("10001", "102", "108");
		}
		return null;
	}

	private String getSimOperator() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? null : tm.getSimOperator();
	}

	private static boolean matches(String[] codes, String operator) {
		if (TextUtils.isEmpty(operator)) {
			return false;
		}
		for (String code : codes) {
			if (code.equals(operator)) {
				return true;
			}
		}
		return false;
	}
}
