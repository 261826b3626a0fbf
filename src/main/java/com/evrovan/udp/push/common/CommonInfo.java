/*
 * Gathers device and app facts the push code needs into one lazily created, process-wide instance.
 * Callers get it from getInstance() and must call init(Context) with a non-null context before the
 * getters return real values; until then they return the field defaults below. init reads the SDK
 * level and screen size directly, then the package name, launcher package and manifest meta-data
 * inside one try block, so a failure there leaves the later fields at their earlier values. The
 * debug flag is set only through setDebugLog and never by init.
 */
package com.evrovan.udp.push.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.evrovan.udp.push.util.Utils;

/**
 * 公用信息类，主要用于保存 推送所需要先读取到的信息
 */
public class CommonInfo {

    /**
     * 当前应用程序的包名
     */
    private String appPackageName = "";

    /**
     * 当前手机的Launcher页面的包名
     */
    private String launcherPackageName = "";

    /**
     * Android系统的版本
     */
    private int androidSDK;

    /**
     * 手机屏幕的宽和高
     */
    private int widthPixel;
    private int heigthPixel;

    /**
     * 在应用的meta-data中读取的参数，用户与服务器交互的appId与appKey
     */
    private int appId = -1;
    /**
     * Starts as an empty string, but becomes null once init finds meta-data without this key,
     * because Bundle.getString returns null for a missing key; channel behaves the same way.
     */
    private String appKey = "";
    /**
     * After init, a missing entry reads as 0.0f, because getFloat is called without a default.
     */
    private float pushSDKVersion = -1;
    private String channel = "-1";
    
    /**
     * 是否开启收集手机信息
     */
    private boolean isDeviceInfoEnable = true;
    /**
     * Like isPushEnable and isDeviceInfoEnable, this stays true unless the meta-data sets it to
     * false, because init reads each of them with true as the default.
     */
    private boolean isActive = true;

    private boolean isPushEnable = true;

    private boolean debugLog = false;

    private Context context;

    private static CommonInfo sAppInfo;

    private CommonInfo() {
    }

    /**
     * 返回是否开启手机信息收集
     * 
     * @return boolean
     */
    public boolean isDeviceInfoEnable() {
        return isDeviceInfoEnable;
    }

    /**
     * 返回是否开启激活
     * @return boolean
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * 返回推送SDK版本
     * 
     * @return float
     */
    public float getPushSDKVersion() {
        return pushSDKVersion;
    }

    /**
     * 返回在应用的meta-data中读取的参数，用户与服务器交互的appKey
     * @return String
     */
    public String getAppKey() {
        return appKey;
    }
    
    /**
     * 返回服务是否要开启，还是关闭
     * 
     * @return boolean
     */
    public boolean isPushEnable() {
        return isPushEnable;
    }

    /**
     * 返回在应用的meta-data中读取的参数，用户与服务器交互的appId
     * 
     * @return int
     */
    public int getAppId() {
        return appId;
    }

    /**
     * 返回在应用的meta-data中读取的参数，用户的渠道号
     * 
     * @return String
     */
    public String getChannel() {
        return channel;
    }

    /**
     * 返回当前应用程序的包名
     * 
     * @return String
     */
    public String getAppPackageName() {
        return appPackageName;
    }

    /**
     * 返回当前手机的Launcher页面的包名
     * 
     * @return String
     */
    public String getLauncherPackageName() {
        return launcherPackageName;
    }

    /**
     * 返回手机屏幕的宽与高
     * @return int
     */
    public int getWidthPixel() {
        return widthPixel;
    }

    public int getHeigthPixel() {
        return heigthPixel;
    }

    /**
     * 返回Android版本
     * @return int
     */
    public int getAndroidSDK() {
        return androidSDK;
    }

    /**
     * 是否开启Debug Log
     * @return boolean
     */
    public boolean isDebugLog() {
        return debugLog;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    /**
     * 懒加载
     * @return 唯一实例
     */
    public static synchronized CommonInfo getInstance() {
        // The check and the assignment both run under the class lock, so concurrent first calls
        // share one instance.
        if (sAppInfo == null) {
            sAppInfo = new CommonInfo();
        }
        return sAppInfo;
    }

    /**
     * 公用信息类初始化
     * @param context
     */
    public void init(Context context) {
        // With a null context every field is left unchanged, so the getters keep returning
        // defaults.
        if (context != null) {
            this.context = context;
            androidSDK = Integer.valueOf(Build.VERSION.SDK_INT);
            DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
            widthPixel = metrics.widthPixels;
            heigthPixel = metrics.heightPixels;
            try {
                // Assigned first because the meta-data lookup below needs it; if the launcher
                // lookup then throws, this value is still kept.
                appPackageName = this.context.getApplicationContext().getPackageName();
                launcherPackageName = Utils.getLauncherPackageName(this.context);
                // GET_META_DATA is what makes Android fill metaData; without it the bundle is null
                // and the meta-data fields keep their defaults.
                ApplicationInfo appInfo = this.context.getPackageManager()
                        .getApplicationInfo(appPackageName, PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    appId = appInfo.metaData.getInt(Constants4Inner.META_APP_ID, 0);
                    pushSDKVersion = appInfo.metaData.getFloat(Constants4Inner.META_SDK_VERSION);
                    appKey = appInfo.metaData.getString(Constants4Inner.META_APP_KEY);
                    channel = appInfo.metaData.getString(Constants4Inner.META_CHANNEL);
                    isActive = appInfo.metaData.getBoolean(Constants4Inner.META_ACTIVE_ENABLE, true);
                    isPushEnable = appInfo.metaData.getBoolean(Constants4Inner.META_ENABLE, true);
                    isDeviceInfoEnable = appInfo.metaData.getBoolean(Constants4Inner.META_DEVICE_INFO, true);
                }
            }catch (Exception e) {
                // Failures are only printed, and only when Constants.DEBUG is true; init never
                // rethrows them.
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

}
