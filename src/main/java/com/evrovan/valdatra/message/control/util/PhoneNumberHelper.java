/*
 * Keeps a single shared instance that normalizes phone-number digits and hands out the system
 * telephony service. The telephony service is fetched on first request from the application
 * context held by ServiceLocator and then reused.
 */
package com.evrovan.valdatra.message.control.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.evrovan.valdatra.core.locator.ServiceLocator;

public class PhoneNumberHelper {

    private TelephonyManager mTelephonyManager;

	private static PhoneNumberHelper INST = new PhoneNumberHelper();

	private PhoneNumberHelper() {
	}

	public static PhoneNumberHelper getInst() {
		return INST;
	}

	/**
	 * Character.digit recognizes decimal digits from any Unicode script, so an Arabic-Indic three
	 * becomes "3", while '+', '-' and spaces are copied unchanged.
	 */
	public String replaceUnicodeDigits(String number) {
		StringBuilder normalizedDigits = new StringBuilder(number.length());
		for (char c : number.toCharArray()) {
			int digit = Character.digit(c, 10);
			if (digit != -1) {
				normalizedDigits.append(digit);
			} else {
				normalizedDigits.append(c);
			}
		}
		return normalizedDigits.toString();
	}

    public TelephonyManager getTelephonyManager() {
        // The lookup runs only while the field is still null, so later calls return the same
        // manager.
        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) ServiceLocator.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        }
        return mTelephonyManager;
    }
}
