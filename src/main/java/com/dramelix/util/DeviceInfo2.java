package com.dramelix.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * A process-wide singleton holding the TelephonyManager and the screen sides measured when it was
 * created.
 */
public class DeviceInfo2 {

	static private DeviceInfo2 instance = null;
	private TelephonyManager tm ;
	
	private Context context;
	public int screenShortSide;
	public int screenLongSide;
	
	private DeviceInfo2(Context context)
	{
		this.context= context;
        this.tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The short and long sides do not depend on orientation. A 1080x1920 screen gives 1080 and
        // 1920 either way.
        this.screenShortSide = Math.min(dm.widthPixels, dm.heightPixels);
        this.screenLongSide = Math.max(dm.widthPixels, dm.heightPixels);
	}
	
	/**
	 * The Context from the first call is kept for the life of the process. Later arguments are
	 * ignored.
	 */
	public static synchronized DeviceInfo2 getInstance(Context context)
	{
		if(instance == null) {
			instance = new DeviceInfo2(context);
		}
		return instance;
	}
	
    public static String getResolution(final Context ctx) {
        Configuration config = ctx.getResources().getConfiguration();
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // The result is always reported in portrait order, width by height.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return Integer.toString(dm.heightPixels)+"x"+Integer.toString(dm.widthPixels);
        }else {
            return Integer.toString(dm.widthPixels)+"x"+Integer.toString(dm.heightPixels);
        }   
    }
	
	public static String getSdkVersion() {
	    return String.valueOf(Build.VERSION.SDK_INT);
	}

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Tries the device id first. An all-zero id falls back to ANDROID_ID. A null id falls back to
     * the Wi-Fi MAC address, or to ANDROID_ID when there is no Wi-Fi connection info.
     */
    public String getImei() {
		String retStr = tm.getDeviceId();
		if (retStr != null) {
			if(isAllChar(retStr, '0'))
				retStr = getAndroidId();
		} else {
		    WifiManager wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
		    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		    if (wifiInfo != null) {
		        retStr = wifiInfo.getMacAddress();
		    } else {
		        retStr = getAndroidId();
		    }
		}
		
		return retStr;
	}
	
	/**
	 * An empty or null string counts as "all" of the given character.
	 */
	private static boolean isAllChar(String val, char aim) {
	    boolean isAll = true;
	    if (val != null) {
	        final int size = val.length();
	        for (int i = 0; i < size; i++) {
	            if(val.charAt(i) != aim) {
	                isAll = false;
	                break;
	            }
	        }
	    }
	    return isAll;
	}
	
	public String getAndroidId() {
        String retStr = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return retStr;
	}
	
	/**
	 * Never returns null. A fixed value is used when no subscriber id is available.
	 */
	public String getImsi() {
		String retStr = tm.getSubscriberId();
	    if (retStr == null) {
	        retStr = "310260000000000";
	    }
		return retStr;
	}
	
	public String getPhoneNumber() {
	    return this.tm.getLine1Number();
	}
	
    /**
     * If build.prop cannot be read, an empty Properties is returned, so every lookup then gives
     * its default.
     */
    private static Properties loadBuildProp() {
        File buildFile = new File(Environment.getRootDirectory(), "build.prop");
        Properties prop = new Properties();

        try {
            prop.load(new FileInputStream(buildFile));
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return prop;
    }
    
    public static MiuiInfo getMiuiInfo() {
        MiuiInfo mMiuiInfo = new MiuiInfo();
        Properties prop = loadBuildProp();
        mMiuiInfo.miuiVersionCode = prop.getProperty("ro.miui.ui.version.code", null);
        mMiuiInfo.miuiVersionName = prop.getProperty("ro.miui.ui.version.name", null);
        // Any one of the three MIUI properties is enough to count as MIUI.
        mMiuiInfo.isMiui = mMiuiInfo.miuiVersionCode != null || mMiuiInfo.miuiVersionName != null || prop.getProperty("ro.miui.internal.storage", null) != null;
        return mMiuiInfo;
    }
    
    /**
     * Returns "" unless an HTC marker property is present together with a sense version.
     */
    public static String getHtcSenseVersion() {
        Properties prop = loadBuildProp();
        String senseVersion = "";
        if (prop.getProperty("ro.htc.common.version") != null) {
            if ((senseVersion = prop.getProperty("ro.build.sense.version")) == null) {
                senseVersion = "";
            }
        }
        if ((senseVersion.length() == 0) && (prop.getProperty("ro.build.version.htcsdk") != null) && ((senseVersion = prop.getProperty("ro.build.sense.version")) == null)) {
            senseVersion = "";
        }
        return senseVersion;
    }
    
    
    public static class MiuiInfo {
        public boolean isMiui = false;
        public String miuiVersionCode = null;
        public String miuiVersionName = null;
    }
    
    /**
     * Reads the status bar height through reflection on the framework's internal resource ids. The
     * method returns 0 if any step fails.
     */
    public static int getStatusBarHeight(Context ctx) {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = ctx.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
}
