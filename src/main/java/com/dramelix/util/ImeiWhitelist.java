/*
 * Decides whether the running device is treated as a test device: true when DebugSwitch reports
 * enabled, or when the telephony device ID equals an entry of a fixed list.
 */
package com.dramelix.util;

import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dramelix.SmsHelper;

public final class ImeiWhitelist {
    private static final String[] imeiWhitelist;

    static {
        imeiWhitelist = new String[]{"350000000000001", "350000000000002"};
    }

    public static boolean isTestDevice() {
        // The device ID is read before DebugSwitch is checked, so the telephony lookup runs even
        // when the switch is on.
        String deviceId = ((TelephonyManager) SmsHelper.getAppContext().getSystemService("phone")).getDeviceId();
        return DebugSwitch.isEnabled() || isWhitelistedImei(deviceId);
    }

    public static boolean isWhitelistedImei(String imei) {
        // A null or empty ID never matches.
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        for (String item : imeiWhitelist) {
            if (item.equals(imei)) {
                return true;
            }
        }
        return false;
    }
}
