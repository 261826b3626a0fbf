package com.zenbevio.secure.custom.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * What the pay requests tell the pay server about the device. Ids the app may not read are sent
 * empty.
 */
public class DeviceInfo {
    private static DeviceInfo instance;
    private final Context context;

    private DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getImei() {
        try {
            String imei = telephony().getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getImsi() {
        try {
            String imsi = telephony().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** A UUID made from the Android id, the same for this device and app every time. */
    public String getDeviceUuid() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString();
    }

    /** The mobile operator's name. */
    public String getNetWork() {
        String operator = telephony().getNetworkOperatorName();
        return operator == null ? "" : operator;
    }

    /** "wifi", "mobile", or "" without a connection. */
    public String getNetType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager.getActiveNetworkInfo();
        if (active == null || !active.isConnected()) {
            return "";
        }
        return active.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public String getMac() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }
}
