/*
 * Holds the preference keys, intervals, tip separator and temporary APK path shared by the update
 * classes.
 */
package com.evrovan.valdatra.app.appupdate;

import android.text.format.DateUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;

public class AppUpdateConstants {
	/**
	 * This key and APP_UPDATE_STATUS hold the same string, so they address the same stored value.
	 */
	static final String SHOULD_SHOW_NEW_SIGN = "APP_UPDATE_STATUS";
	public static final String SHOULD_SHOW_RECOMMEND_NEW_SIGN = "should_show_recommend_new_sign";//用来存储是否是推荐升级版本
	static final String APP_UPDATE_INFO = "app_update_info";// 上次网络返回的更新信息
	static final String APP_UPDATE_TIME = "app_update_time";
	static final long APP_UPDATE_INTER = 7 * DateUtils.DAY_IN_MILLIS;// 七天
	/**
	 * This is a regex for String.split that matches a literal "$$"; ManualUpdateDialog uses it to
	 * split the message into rows.
	 */
	public static final String APP_UPDATE_TIPS_SEPARATOR = "\\$\\$";// 分隔符
	public static final String KEY_APP_FIRST_START_TIME = "key_app_first_start_time";	//用来存储安装后第一次启动的时间，用于静默升级
	public static final String KEY_APP_LAST_UPDATE_START_TIME = "key_app_last_update_start_time";	//用来存储上次静默升级开始时间
	
	static final String APP_UPDATED_BUILD_CODE = "app_updated_build_code";
	static final String APP_UPDATED_FINISHED = "app_updated_finished";
	
	static final String APP_UPDATE_STATUS = "APP_UPDATE_STATUS";
	/**
	 * This runs once, when the class is first loaded, so ServiceLocator must already give a data
	 * directory at that time.
	 */
	static String DEFAULT_UPDATE_APK_NAME = ServiceLocator.getInstance().getDataDir() + "/tmp.apk";
}
