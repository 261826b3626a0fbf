package cm.pass.sdk.utils;

import android.content.Context;
import android.provider.Settings;

/** Stand-in for the carrier sign-in SDK (a sign-in service, not rebuilt): this device's id. */
public class DeviceInfo {
    private static DeviceInfo instance;
    private final String deviceId;

    private DeviceInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = androidId == null ? "" : androidId;
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context.getApplicationContext());
        }
        return instance;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
