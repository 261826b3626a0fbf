/*
 * Reads device and app identity values: app version name, OS release and model, IMEI, IMSI,
 * Android ID, a local IP address, and several derived device keys. Most lookups return null, or an
 * empty string for the IP, instead of throwing when the context is missing, a permission is
 * lacking or the system call fails. The IMEI, a random UUID persisted through SpUtils, and the
 * composed keys are kept in static fields, so each is computed once per process unless it came
 * back empty. getUniqueId and getDeviceKey write into fixed strings of zeros, placing one
 * identifier at the front and the Android ID after it.
 */
package com.lormetec.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

/**
 * 设备信息
 *
 */
public class DeviceUtils {
    // 不让实例化
    private DeviceUtils() {
        // Throwing here stops even reflective instantiation; every member is static.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 获得版本号
     *
     * @return 默认版本号是null
     */
    public static String getVersionName(Context context) {
        // Returns null for a null context, a finishing activity, or a failed package lookup; the
        // whole lookup runs while holding the class lock.
        synchronized (DeviceUtils.class) {
            String curVersion = null;
            if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
                return curVersion;
            }
            PackageManager manager = context.getPackageManager();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                curVersion = info.versionName;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return curVersion;
        }
    }

    /**
     * Returns the consumer friendly device os version name which is only a string
     * used to display to the final user.
     */
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Returns the hardware device model.
     */
    public static String getModel() {
        return android.os.Build.MODEL;
    }

    private static String imei;

    /***
     * 获取手机IMEI
     *
     * @return 默认IMEI是null
     */
    public static String getImei(Context context) {
        Logger2.debug("AppUtils", Logger2.debugEnabled ? "getIMEI:ct=" + context + ",imei=" + imei : "");
        String ret = null;
        // A cached non-empty IMEI is returned without checking the context or permission again.
        if (!TextUtils.isEmpty(imei)) {
            ret = imei;
        } else if (context != null) {
            // From Android M on, READ_PHONE_STATE is a runtime permission; without it null is
            // returned and nothing is cached, so a call after the grant queries again.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return ret;
            }
            TelephonyManager tmManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // A null result leaves the cache empty, so the next call queries again; a
                // SecurityException or any other failure gives null.
                imei = tmManager.getDeviceId();// 获取设备id
                ret = imei;
            } catch (Exception ex) {
                ret = null;
            }
        }
        return ret;
    }

    /**
     * 获取androidid
     *
     * @return 默认androidid是null
     */
    public static String getAndroidId(Context context) {
        String androidId = null;
        // A null context or a finishing activity gives null without querying settings.
        if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    /***
     * 获得Imsi
     *
     * @return 默认的imsi是null
     */
    public static String getImsi(Context context) {
        String imsi = null;
        try {
            // A null context throws inside the try as well, so it also yields null, as does a
            // missing phone permission.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
        return imsi;
    }

    /**
     * Returns an empty string on any failure, including the exception from a null context.
     */
    public static String getIpAddress2(Context context) {
        String ipaddr = "";
        try {
            // 获取wifi服务
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // 判断wifi是否开启
            if (!wifiManager.isWifiEnabled()) {
                // With Wi-Fi off, every interface is walked and the last non-loopback IPv4 address
                // seen wins, so the result follows enumeration order; no match leaves "".
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface nif = en.nextElement();
                    Enumeration<InetAddress> inet = nif.getInetAddresses();
                    while (inet.hasMoreElements()) {
                        InetAddress ip = inet.nextElement();
                        if (!ip.isLoopbackAddress() && !(ip instanceof Inet6Address)) {
                            ipaddr = ip.getHostAddress().toString();
                        }
                    }
                }
            } else {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                // WifiInfo packs the address with the first octet in the low byte, so 0x0101A8C0
                // becomes 192.168.1.1.
                ipaddr = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                        + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipaddr;
    }

    private static String randomUuid;

    /***
     * 生成唯一标识的uuid
     */
    private static String getRandomUuid(Context context) {
        // Checks memory, then shared preferences, and only then generates a value, which it stores
        // so the same id survives restarts.
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(randomUuid)) {
            randomUuid = (String) SpUtils.getSharedPref(context, "TGL_RANDOM_UUID", "");
            if (TextUtils.isEmpty(randomUuid)) {
                // Removing the dashes leaves 32 hex characters, exactly filling positions 0 to 31
                // in getUniqueId.
                randomUuid = UUID.randomUUID().toString().replaceAll("-", "");
                SpUtils.putSharedPref(context, "TGL_RANDOM_UUID", randomUuid);
            }
        }
        return randomUuid;
    }

    private static String cachedUniqueId = null;

    /***
     * 获取该设备的唯一标识
     *
     * @return 设备唯一标识
     */
    public static String getUniqueId(Context context) {
        if (TextUtils.isEmpty(cachedUniqueId)) {
            StringBuilder defUniqueKey = new StringBuilder("0000000000000000000000000000000000000000000000000");
            StringBuilder uniqueId = defUniqueKey;
            String uuid = getRandomUuid(context);
            String androidId = getAndroidId(context);
            if (!TextUtils.isEmpty(uuid)) {
                int endIndex = 32;
                if (endIndex > uuid.length()) {
                    endIndex = uuid.length();
                }
                // endIndex is capped at the UUID length, so a shorter stored value overwrites only
                // its own length.
                uniqueId = uniqueId.replace(0, endIndex, uuid.substring(0, endIndex));
            }
            if (!TextUtils.isEmpty(androidId)) {
                int start = 32;
                int endIndex = start + 17;
                if (17 > androidId.length()) {
                    endIndex = start + androidId.length();
                }
                // Example: an Android ID "abc" gives endIndex 35, so positions 32 to 34 become
                // "abc" and later positions stay '0'; longer IDs are cut to 17 characters.
                uniqueId = uniqueId.replace(start, endIndex, androidId.substring(0, endIndex - start));
            }
            // Cached even when neither source was available, so later calls return that padded
            // value without retrying.
            cachedUniqueId = uniqueId.toString();
        }
        return cachedUniqueId;
    }

    /* 获得设备存储key **/
    private static String cachedDeviceKey = null;

    // 前15位取IMEI，后17位取androidid，不足处以0补齐
    public static String getDeviceKey(Context context) {
        if (TextUtils.isEmpty(cachedDeviceKey)) {
            StringBuilder defUniqueKey = new StringBuilder("00000000000000000000000000000000");

            String imei = getImei(context);
            String indentityKey = getAndroidId(context);

            // Null checks rather than isEmpty are used here; an empty IMEI or Android ID writes
            // nothing and leaves the zeros.
            if (imei != null) {
                int endIndex = 15;
                if (15 > imei.length()) {
                    endIndex = imei.length();
                }
                // An IMEI longer than 15 characters is cut to its first 15.
                defUniqueKey = defUniqueKey.replace(0, endIndex, imei.substring(0, endIndex));
            }

            if (indentityKey != null) {
                int start = 15;
                int endIndex = start + 17;
                if (17 > indentityKey.length()) {
                    endIndex = start + indentityKey.length();
                }
                defUniqueKey = defUniqueKey.replace(start, endIndex, indentityKey.substring(0, endIndex - start));
            }

            cachedDeviceKey = defUniqueKey.toString();
        }
        return cachedDeviceKey;
    }

    private static String uuidCache;

    /**
     * Returns the cached value when set; otherwise hashes the IMEI, SIM serial and Android ID into
     * a UUID, or returns null if any call throws, such as without phone permission or with a null
     * context.
     */
    public static String getDeviceUuid(Context context) {
        if (!TextUtils.isEmpty(uuidCache)) {
            return uuidCache;
        }

        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice, tmSerial, androidId;
            // Concatenating with "" turns a null result into the text "null", so hashCode is
            // always called on a string.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = ""
                    + android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);

            // The Android ID hash becomes the high 64 bits; the IMEI hash is shifted into the
            // upper half of the low 64 bits and OR-ed with the SIM serial hash.
            UUID deviceUuid = new UUID((long) androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            uuidCache = deviceUuid.toString();
        } catch (Exception e) {

        }

        return uuidCache;
    }
}
