package com.evrovan.valdatra.app.report;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evrovan.valdatra.app.security.DeviceUuid;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Enumeration;

class DeviceInfo {
    public String androidId;
    public String board;
    public String cpuInfo;
    public String fingerprint;
    public String imei;
    public String interfaceMacs;
    public String osVersion;
    public String imsi;
    public String manufacturer;
    public String model;
    public String wifiMac;
    public String wlanMac;
    public String resolution;
    public long totalMemory;

    private DeviceInfo() {
    }

    private static String getImei(Context ctx) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            boolean permitted = (ctx.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE,
                    ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED);
            if (permitted) {
                imei = tm.getDeviceId();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return imei;
    }

    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static long getTotalMemory(Context ctx) {
        long memSize = 0;
        FileReader fr;
        // get memory size
        BufferedReader localBufferedReader = null;
        try {
            fr = new FileReader("/proc/meminfo");
            localBufferedReader = new BufferedReader(fr);
            String gibberish = localBufferedReader.readLine();
            String[] arrayOfString = gibberish.split("\\s+");
            if (arrayOfString.length > 1) {
                memSize = Long.valueOf(arrayOfString[1]) / 1024L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (localBufferedReader != null) {
                    localBufferedReader.close();
                }
            } catch (IOException ignored) {
            }
        }
        return memSize;
    }

    private static String getCpuInfo() {
        FileReader fr;
        String cpuInfo = null;
        // get cpu
        BufferedReader localBufferedReader = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            localBufferedReader = new BufferedReader(fr);
            String gibberish = localBufferedReader.readLine();
            String[] arrayOfString = gibberish.split(":\\s+", 2);
            cpuInfo = (arrayOfString.length > 1) ? arrayOfString[1] : "";
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (localBufferedReader != null) {
                    localBufferedReader.close();
                }
            } catch (IOException ignored) {
            }
        }
        return cpuInfo;
    }

    private static String getBoard() {
        return Build.BOARD;
    }

    private static String getModel() {
        String model = Build.MODEL;
        if (model!=null) {
            model = model.replace(" ", "");
        }
        return model;
    }

    private static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    private static String getResolution(Context ctx) {
        String resolution = null;
        try {
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            resolution = Math.min(dm.widthPixels, dm.heightPixels) + "*" + Math.max(dm.widthPixels, dm.heightPixels);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resolution;
    }

    private static String getWifiMac(Context ctx) {
        String result = null;
        try {
            WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            result = wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
        }
        return result;
    }

    private static String getAndroidId(Context ctx) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return androidId;
    }

    private static String getImsi(Context ctx) {
        String imsi = null;
        try {
            final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return imsi;
    }

    private static String getFingerprint(Context ctx) {
        String fingerprint = null;
        try {
            fingerprint = DeviceUuid.getDeviceUuid(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fingerprint;
    }

    public static DeviceInfo collect(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.imei = getImei(context);
        deviceInfo.osVersion = getOsVersion();
        deviceInfo.totalMemory = getTotalMemory(context);
        deviceInfo.cpuInfo = getCpuInfo();
        deviceInfo.board = getBoard();
        deviceInfo.model = getModel();
        deviceInfo.manufacturer = getManufacturer();
        deviceInfo.resolution = getResolution(context);
        deviceInfo.androidId = getAndroidId(context);
        deviceInfo.wifiMac = getWifiMac(context);
        deviceInfo.imsi = getImsi(context);
        deviceInfo.fingerprint = getFingerprint(context);
        deviceInfo.wlanMac = getWlanMac();
        deviceInfo.interfaceMacs = getInterfaceMacs();
        return deviceInfo;
    }

    public static String getWlanMac() {
        String wlanMac = null;
        String str = "";
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        LineNumberReader lineNumberReader = null;

        try {
            inputStream = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ").getInputStream();
            inputStreamReader = new InputStreamReader(inputStream);
            lineNumberReader = new LineNumberReader(inputStreamReader);

            while (str != null) {
                str = lineNumberReader.readLine();
                if (str != null) {
                    wlanMac = str.trim();
                    break;
                }
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    lineNumberReader.close();
                    inputStreamReader.close();
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return wlanMac;
    }

    public static String getInterfaceMacs() {
        String interfaceMacs = null;
        try {
            StringBuilder mac = new StringBuilder();
            for (Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces(); nifs != null && nifs.hasMoreElements(); ) {
                NetworkInterface nif = nifs.nextElement();
                byte[] paddr;
                if ((paddr = nif.getHardwareAddress()) == null || paddr.length == 0) continue;
                String name = nif.getName();
                if(TextUtils.isEmpty(name)){
                    name = "noName";
                }
                mac.append(String.format("", name));
                StringBuilder sb = new StringBuilder();
                for (byte b : paddr) {
                    sb.append(String.format("", b));
                }
                mac.append(sb.toString());
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                mac.append("###");
            }
            interfaceMacs = mac.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return interfaceMacs;
    }
}
