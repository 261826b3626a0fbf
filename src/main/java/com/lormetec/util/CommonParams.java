/*
 * Fills a Bundle with string parameters describing the app and device, taken from DeviceUtils and
 * StringUtils helpers plus the current value of the static flagTime, and logs how many uptime
 * milliseconds the fill took. A missing Bundle is created only when a context is given.
 */
package com.lormetec.util;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

public class CommonParams {
    public static long flagTime;

    public static Bundle addCommonParams(Bundle params, Context context) {
        long time = SystemClock.uptimeMillis();
        // With a null context nothing is added, and the given params come back unchanged, possibly
        // null.
        if (context != null) {
            if (params == null) {
                params = new Bundle();
            }
            // The fill runs if either "sdk" or "imei" is absent, and then each key with a non-null
            // value is overwritten; a bundle already holding both keys is returned untouched.
            if (!params.containsKey("sdk") || !params.containsKey("imei")) {
                putIfNotNull(params, "sdk", "2.8.2");
                putIfNotNull(params, "h", DeviceUtils.getDeviceUuid(context));
                putIfNotNull(params, "v", "" + DeviceUtils.getVersionName(context));
                putIfNotNull(params, "pv", "android" + DeviceUtils.getOsVersion());
                putIfNotNull(params, "brand", StringUtils.urlEncode(DeviceUtils.getModel()));
                putIfNotNull(params, "imei", DeviceUtils.getImei(context));
                putIfNotNull(params, "imsi", DeviceUtils.getImsi(context));
                putIfNotNull(params, "ip", DeviceUtils.getIpAddress2(context));
                putIfNotNull(params, "aid", DeviceUtils.getAndroidId(context));
                putIfNotNull(params, "flagTime", flagTime + "");
                putIfNotNull(params, "id", DeviceUtils.getDeviceKey(context));
            }
            Logger2.debug("NetUtils", Logger2.enabled ? "addCommonParams:time=" + (SystemClock.uptimeMillis() - time) : "");
        }
        return params;
    }

    private static void putIfNotNull(Bundle bundle, String k, String v) {
        if (bundle != null && k != null && v != null) {
            bundle.putString(k, v);
        }
    }
}
