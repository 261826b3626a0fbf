/*
 * Stores push-service settings, schedule timestamps and counters as Android SharedPreferences
 * key/value pairs. Two getPreferences overloads build a file name, either package name + "." +
 * prefName or businessType + "." + fileName, and open it in multi-process mode;
 * tryGetPublicPreferences does the same and adds world-readable mode. Every put, set and get
 * method below opens the file "push_service_setting" through getPreferences and touches one or two
 * keys, with writes applied asynchronously through apply(). A null context makes each writer do
 * nothing and each reader return its local starting value, which is not always the same as the
 * key's default. Some method pairs share keys, so either method of a pair reads or writes the same
 * stored value.
 */
package com.evrovan.udp.push.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

/**
 * Preferences的公共封装
 * 
 */
public class PreferencesUtil
{
	/**
	 * Returns null when context is null or prefName is null or empty, since TextUtils.isEmpty
	 * covers both. Otherwise the file name is prefixed with the package name: package "a.b" and
	 * prefName "x" open "a.b.x".
	 */
	public static SharedPreferences tryGetPublicPreferences(Context context, String prefName)
	{
		if (context == null || TextUtils.isEmpty(prefName))
		{
			return null;
		}
		return context.getSharedPreferences(context.getPackageName() + "."
				+ prefName, Context.MODE_MULTI_PROCESS
				| Context.MODE_WORLD_READABLE);
	}

	/**
	 * Unlike the two-argument form, no package prefix is added: businessType "push" and fileName
	 * "cfg" open the file "push.cfg". Either argument being null or empty returns null.
	 */
	public static SharedPreferences tryGetPublicPreferences(Context context, String businessType, String fileName)
	{
		if (context == null || TextUtils.isEmpty(businessType) || TextUtils.isEmpty(fileName))
		{
			return null;
		}
		return context.getSharedPreferences(businessType + "." + fileName, Context.MODE_MULTI_PROCESS | Context.MODE_WORLD_READABLE);
	}

	/**
	 * Same naming rule as tryGetPublicPreferences but without world-readable mode;
	 * MODE_MULTI_PROCESS asks the platform to reload the file when another process has changed it.
	 */
	public static SharedPreferences getPreferences(Context context, String prefName)
	{
		if (context == null || TextUtils.isEmpty(prefName))
		{
			return null;
		}
		return context.getSharedPreferences(context.getPackageName() + "." + prefName, Context.MODE_MULTI_PROCESS);
	}
	
	/**
	 * Opens businessType + "." + fileName with no package prefix and returns null on a null
	 * context or an empty argument.
	 */
	public static SharedPreferences getPreferences(Context context, String businessType, String fileName)
	{
		if (context == null || TextUtils.isEmpty(businessType) || TextUtils.isEmpty(fileName))
		{
			return null;
		}
		return context.getSharedPreferences(businessType + "." + fileName, Context.MODE_MULTI_PROCESS);
	}
	
	
	
	public static void putLbsCollectStatus(Context context, boolean lbsCollectStatus)
	{
		if (context != null)
		{
			// Because context is non-null and the name is a fixed non-empty string, getPreferences
			// cannot take its null branch here, so edit() is called on a real instance.
			Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putBoolean("map_sdk_state", lbsCollectStatus);
			editor.apply();
		}
	}

	/**
	 * Reads false when the key has never been written.
	 */
	public static boolean getLbsCollectStatus(Context context)
	{
		boolean bStauts = false;
		if (context != null)
		{
			bStauts = getPreferences(context, "push_service_setting").getBoolean("map_sdk_state", false);
		}
		return bStauts;
	}

	/**
	 * Joins five int counters with colons in a fixed order; counts 10, 2, 8, 1 and 0 give
	 * "10:2:8:1:0". Missing keys read as 0, and a null context returns null rather than a string.
	 */
	public static String getLbsCollectStatistics(Context context)
	{
		String status = null;
		if (context != null)
		{
			SharedPreferences sharedPreferences = getPreferences(context, "push_service_setting");
			int sum = sharedPreferences.getInt("collect_data_sum", 0);
			int collectCounter = sharedPreferences.getInt("collect_counter", 0);
			int uploadsum = sharedPreferences.getInt("upload_data_sum", 0);
			int uploadCounter = sharedPreferences.getInt("upload_counter", 0);
			int exceedCounter = sharedPreferences.getInt("exceed_counter", 0);
			status = sum + ":" + collectCounter + ":" + uploadsum + ":" + uploadCounter + ":" + exceedCounter;
		}
		return status;
	}

	
	
	public static void putPushServiceEnabledStatus(Context context, boolean isEnabled)
	{
		if (context != null)
		{
			Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putBoolean("push_service_enabled", isEnabled);
			editor.apply();
		}
	}
	
	/**
	 * isEnabled is only the fallback for an unwritten key; a null context returns false whatever
	 * isEnabled is.
	 */
	public static boolean getPushServiceEnabledStatus(Context context, boolean isEnabled)
	{
		boolean isServiceEnabled = false;
		if (context != null)
		{
			isServiceEnabled = getPreferences(context, "push_service_setting").getBoolean("push_service_enabled", isEnabled);
		}
		return isServiceEnabled;
	}

	
	

	
	
	
	public static void putNotificationDisplayStatus(Context context, boolean notify)
	{
		if (context != null)
		{
			Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putBoolean("noti_display", notify);
			editor.apply();
		}
	}

	/**
	 * An unwritten key reads as true, but a null context returns false, so the two cases differ.
	 */
	public static boolean getNotificationDisplayStatus(Context context)
	{
		boolean notificationStatus = false;
		if (context != null)
		{
			notificationStatus = getPreferences(context, "push_service_setting").getBoolean("noti_display", true);
		}
		return notificationStatus;
	}

	public static void putNotificationRingStatus(Context context, boolean ring)
	{
		if (context != null)
		{
			Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putBoolean("noti_ring", ring);
			editor.apply();
		}
	}

	/**
	 * Defaults to true for an unwritten key and false for a null context.
	 */
	public static boolean getNotificationRingStatus(Context context)
	{
		boolean ringStatus = false;
		if (context != null)
		{
			ringStatus = getPreferences(context, "push_service_setting").getBoolean("noti_ring", true);
		}
		return ringStatus;
	}

	public static void putNotificationVibrateStatus(Context context, boolean vibrate)
	{
		if (context != null)
		{
			Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putBoolean("noti_vibrate", vibrate);
			editor.apply();
		}
	}

	/**
	 * Defaults to true for an unwritten key and false for a null context.
	 */
	public static boolean getNotificationVibrateStatus(Context context)
	{
		boolean vibrateStatus = false;
		if (context != null)
		{
			vibrateStatus = getPreferences(context, "push_service_setting").getBoolean("noti_vibrate", true);
		}
		return vibrateStatus;
	}

	/**
	 * Returns 0 when unset; setErroLogUploadEnable also writes this key.
	 */
	public static long getErroLogUploadTime(Context context)
	{
		long erroLogUploadTime = 0;
		if (context != null)
		{
			erroLogUploadTime = getPreferences(context, "push_service_setting").getLong("next_log_time", 0);
		}
		return erroLogUploadTime;
	}
	
	/**
	 * Per the SharedPreferences contract, passing a null netType to putString removes the key.
	 */
	public static void setLastNetType(Context context, String netType)
	{
		if (context != null)
		{
			Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putString("last_net_type", netType);
			editor.apply();
		}
	}
	
	/**
	 * Returns 0 when unset; setCommLogUploadEnable also writes this key.
	 */
	public static long getCommLogUploadTime(Context context)
	{
		long commLogUploadTime = 0;
		if (context != null)
		{
			commLogUploadTime = getPreferences(context, "push_service_setting").getLong("commlog_upload_next_time", 0);
		}
		return commLogUploadTime;
	}
	
	/**
	 * Reads the same key with the same default as getLbsCollectStatus, so both always return the
	 * same value.
	 */
	public static boolean getLbsCollectState(Context context)
	{
		boolean lbsCollectState = false;
		if (context != null)
		{
			lbsCollectState = getPreferences(context, "push_service_setting").getBoolean("map_sdk_state", false);
		}
		return lbsCollectState;
	}


	/**
	 * Writes the same key as putNextConnectTime, so either setter updates what getNextConnectTime
	 * returns.
	 */
	public static void setNextConnectTime(Context context, long nextConnectTime)
	{
		if (context != null)
		{
			getPreferences(context, "push_service_setting").edit().putLong("next_connext_time", nextConnectTime).apply();
		}
	}
	
	
	public static void setIsConnected(Context context, boolean isConnected)
	{
		if (context != null)
		{
			getPreferences(context, "push_service_setting").edit().putBoolean("is_connected", isConnected).apply();
		}
	}
	
	/**
	 * Writes the same "client_id" key as putClientId.
	 */
	public static void setClientId(Context context, String clientId)
	{
		if (context != null)
		{
			getPreferences(context, "push_service_setting").edit().putString("client_id", clientId).apply();
		}
	}
	
	
	public static void setErroLogUploadTime(Context context, long logUploadtime)
	{
		if (context != null)
		{
			getPreferences(context, "push_service_setting").edit().putLong("next_log_time", logUploadtime).apply();
		}
	}
	
	public static void setCommLogUploadTime(Context context, long commLogUploadtime)
	{
		if (context != null)
		{
			getPreferences(context, "push_service_setting").edit().putLong("commlog_upload_next_time", commLogUploadtime).apply();
		}
	}
	
	
	/**
	 * Both the null-context value and the unwritten-key default are true.
	 */
	public static boolean getErroLogUploadEnable(Context context)
	{
		boolean erroLogUploadEnable = true;
		if (context != null)
		{
			erroLogUploadEnable = getPreferences(context, "push_service_setting").getBoolean("errolog_upload_flag", true);
		}
		return erroLogUploadEnable;
	}
	
	public static void setErroLogUploadEnable(Context context, boolean erroLogUploadEnable)
	{
		if (context != null)
		{
			// The flag and "next_log_time" go into one edit, so getErroLogUploadTime then returns
			// the moment the flag was last changed.
			getPreferences(context, "push_service_setting").edit().putBoolean("errolog_upload_flag", erroLogUploadEnable).putLong("next_log_time", System.currentTimeMillis()).apply();
		}
	}
	
	
	/**
	 * Both the null-context value and the unwritten-key default are false.
	 */
	public static boolean getCommLogUploadEnable(Context context)
	{
		boolean commLogUploadEnable = false;
		if (context != null)
		{
			commLogUploadEnable = getPreferences(context, "push_service_setting").getBoolean("commlog_upload_flag", false);
		}
		return commLogUploadEnable;
	}
	
	public static void setCommLogUploadEnable(Context context, boolean commLogUploadEnable)
	{
		if (context != null)
		{
			// Also resets "commlog_upload_next_time" to the current time in the same edit, which
			// is read back by getCommLogUploadTime.
			getPreferences(context, "push_service_setting").edit().putBoolean("commlog_upload_flag", commLogUploadEnable).putLong("commlog_upload_next_time", System.currentTimeMillis()).apply();
		}
	}
	
	
	
	
	
	public static boolean getActiveEnable(Context context)
	{
		boolean activeEnable = false;
		if (context != null)
		{
			activeEnable = getPreferences(context, "push_service_setting").getBoolean("active_enable", false);
		}
		return activeEnable;
	}
	
	public static void setActiveEnable(Context context, boolean activeEnable)
	{
		if (context != null)
		{
			getPreferences(context, "push_service_setting").edit().putBoolean("active_enable", activeEnable).apply();
		}
	}
	
	
	/**
	 * Returns an empty string both when the key is absent and when context is null.
	 */
	public static String getSDKVersion(Context context)
	{
		String sdkVersion = "";
		if (context != null)
		{
			sdkVersion = getPreferences(context, "push_service_setting").getString("sdk_version", "");
		}
		return sdkVersion;
	}
	
	public static void setSDKVersion(Context context, String sdkVersion)
	{
		if (context != null)
		{
			getPreferences(context, "push_service_setting").edit().putString("sdk_version", sdkVersion).apply();
		}
	}
	
	
	/**
	 * Stored as a long under "priority"; the value is written as given with no range check.
	 */
	public static void setPriority(Context context, long priority)
	{
		if (context != null)
		{
			getPreferences(context, "push_service_setting").edit().putLong("priority", priority).apply();
		}
	}
	
	
	
	public static void putClientId(Context context, String clientId)
	{
		if (context != null)
		{
			Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putString("client_id", clientId);
			editor.apply();
		}
	}
	
	/**
	 * Returns an empty string when no id has been stored by putClientId or setClientId.
	 */
	public static String getClientId(Context context)
	{
		String clientId = "";
		if (context != null)
		{
			clientId = getPreferences(context, "push_service_setting").getString("client_id", "");
		}
		return clientId;
	}
	
	
	
	
	public static void putActiveTime(Context context, long activeTime)
	{
		if (context != null)
		{
			Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putLong("next_active_time", activeTime);
			editor.apply();
		}
	}
	
	
	/**
	 * -1 comes back only for a null context; an unwritten key reads as 0, so callers can tell the
	 * two apart.
	 */
	public static long getActiveTime(Context context)
	{
		long activeTime = -1;
		if (context != null)
		{
			activeTime = getPreferences(context, "push_service_setting").getLong("next_active_time", 0);
		}
		return activeTime;
	}
	
	
	public static void putInActiveTime(Context context, long inactiveTime)
	{
		if (context != null)
		{
			Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putLong("next_inactive_time", inactiveTime);
			editor.apply();
		}
	}
	
	
	/**
	 * As with getActiveTime, -1 means a null context and 0 means the key was never written.
	 */
	public static long getInActiveTime(Context context)
	{
		long inactiveTime = -1;
		if (context != null)
		{
			inactiveTime = getPreferences(context, "push_service_setting").getLong("next_inactive_time", 0);
		}
		return inactiveTime;
	}
	
	

	public static void putLastConnectTime(Context context, long lastConnectTime)
	{
		if (context != null)
		{
			Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putLong("last_connect_time", lastConnectTime);
			editor.apply();
		}
	}
	
	
	/**
	 * Returns 0 when unset or when context is null.
	 */
	public static long getLastConnectTime(Context context)
	{
		long lastConnectTime = 0;
		if (context != null)
		{
			lastConnectTime = getPreferences(context, "push_service_setting").getLong("last_connect_time", 0);
		}
		return lastConnectTime;
	}
	
	
	public static void putNextConnectTime(Context context, long nextConnectTime)
	{
		if (context != null)
		{
			Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putLong("next_connext_time", nextConnectTime);
			editor.apply();
		}
	}
	
	
	/**
	 * Reads the key written by both setNextConnectTime and putNextConnectTime; 0 when unset.
	 */
	public static long getNextConnectTime(Context context)
	{
		long nextConnectTime = 0;
		if (context != null)
		{
			nextConnectTime = getPreferences(context, "push_service_setting").getLong("next_connext_time", 0);
		}
		return nextConnectTime;
	}
	
	
	
	/**
	 * Stored as an int under "wifi_nums"; the count is saved as given, so any increment must be
	 * done by the caller.
	 */
	public static void putWifiConnectNum(Context context, int wifiNum)
	{
		if (context != null)
		{
			Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putInt("wifi_nums", wifiNum);
			editor.apply();
		}
	}
	
	public static int getWifiConnectNum(Context context)
	{
		int wifiNmu = 0;
		if (context != null)
		{
			wifiNmu = getPreferences(context, "push_service_setting").getInt("wifi_nums", 0);
		}
		return wifiNmu;
	}
	

	/**
	 * Stored as an int under "mobile_nums" in the same way as the wifi count.
	 */
	public static void putMobileConnectNum(Context context, int mobileNum)
	{
		if (context != null)
		{
			Editor editor = getPreferences(context, "push_service_setting").edit();
			editor.putInt("mobile_nums", mobileNum);
			editor.apply();
		}
	}
	
	public static int getMobileConnectNum(Context context)
	{
		int mobileNmu = 0;
		if (context != null)
		{
			mobileNmu = getPreferences(context, "push_service_setting").getInt("mobile_nums", 0);
		}
		return mobileNmu;
	}
	
	
	public static void setLastActiveTimeStamp(Context context, long activeTimeStamp)
	{
		if (context != null)
		{
			getPreferences(context, "push_service_setting").edit().putLong("last_active_ts", activeTimeStamp).apply();
		}
	}
	
	
	/**
	 * Returns 0 when no timestamp has been stored by setLastActiveTimeStamp or when context is
	 * null.
	 */
	public static long getLastActiveTimeStamp(Context context)
	{
		long archiveTimeStamp = 0;
		if (context != null)
		{
			archiveTimeStamp = getPreferences(context, "push_service_setting").getLong("last_active_ts", 0);
		}
		return archiveTimeStamp;
	}
}
