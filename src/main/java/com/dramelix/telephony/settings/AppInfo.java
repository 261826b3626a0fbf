/*
 * Wraps one private SharedPreferences file, named by a string resource, behind a process-wide
 * singleton whose typed getters and setters read and write app settings. The first getInstance
 * call fixes the Context, the file and one shared Editor that every write reuses. Every write
 * except setPendingMigration goes through apply(), which returns before the disk write finishes.
 * Keys come from string resources or literal names, and each getter passes its own default for an
 * unset key. Besides switches and timestamps, it reports package version data, caches a
 * first-install channel and a random id, counts retries per key and builds a query string of
 * notification switches.
 */
package com.dramelix.telephony.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sg.valdatra.R;
import com.dramelix.SmsHelper;

/***
 * 应用程序信息类
 *
 */
public class AppInfo {

	/**
	 * These defaults go to prefs.getBoolean when a switch has never been written. Of these, only
	 * screen-off alert and the spam switch default to off.
	 */
	private final boolean soundDefault = true;
	private final boolean vibrationDefault = true;
	private final boolean alertDefault = true;
	private final boolean screenOffAlertDefault = false;
	private final boolean statusBarDefault = true;
	private final boolean spamSmsDefault = false;
	private final boolean redDotDefault = true;
	/**
	 * One literal key shared by isRedDotGeneralOn, setRedDotGeneralOn and setRedDotGeneralFlag.
	 */
	private final String redDotKey = "Setting_ShowRedDot_General";


	private Context context;

	private static AppInfo instance;

	private SharedPreferences prefs;
	/**
	 * Created once in the constructor and reused by every write in this class.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * A synchronized lazy singleton: the Context from the first call of either overload is kept in
	 * the static instance, and later Context arguments are ignored.
	 */
	public static synchronized AppInfo getInstance(Context context) {
		if (instance == null) {
			instance = new AppInfo(context);
		}
		return instance;
	}

	public static synchronized AppInfo getInstance() {
		if (instance == null) {
			// Without a Context argument, the instance is built on SmsHelper.getAppContext().
			instance = new AppInfo(SmsHelper.getAppContext());
		}
		return instance;
	}

	private AppInfo(Context context) {
		this.context = context;
		// Every setting below lives in this one file, whose name comes from a string resource.
		prefs = this.context.getSharedPreferences( 
				this.context.getString(R.string.settingPrefGeneralKey),
				Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public String getVersionName() {
		String versionName = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return versionName;
	}

	public int getVersionCode() {
		// Returns -1 when the package lookup throws NameNotFoundException; getVersionName returns
		// null in the same case.
		int versionCode = -1;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;


		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return versionCode;
	}

	public String getFirstInstallChannel() {
		String channel = prefs.getString(context.getString(R.string.pref_first_install_fr), null);
		// Only the first call reads the manifest, and the value is then cached in prefs. If the
		// manifest gives null, putString with null removes the key, so the manifest is read again
		// on every call.
		if (channel == null) {
			channel = readChannelFromManifest();
			editor.putString(context.getString(R.string.pref_first_install_fr), channel);
			editor.apply();
		}
		return channel;
	}

	public String getRandomId() {
		String id = prefs.getString(context.getString(R.string.pref_random_id), null);
		if (id == null) {
			//gengerate id
			int ran = (int)(Math.random() * 10000);
			id = String.valueOf(System.currentTimeMillis()) + String.valueOf(ran);
			setRandomId(id);
		}
		return id;
	}

	public void setRandomId(String id) {
		editor.putString(context.getString(R.string.pref_random_id), id);
		editor.apply();
	}

	public boolean isMsgSoundOn() {
		String settingProperties = context
			.getString(R.string.settingPref_msgSoundSwitcher);
		return prefs.getBoolean(settingProperties, soundDefault);
	}

	public boolean isMsgVibrationOn() {
		String settingProperties = context
			.getString(R.string.settingPref_msgVibrationSwitcher);
		boolean isMsgVibrationOn = prefs.getBoolean(settingProperties,
				vibrationDefault);
		return isMsgVibrationOn;
	}

	public boolean isMsgAlertOn() {
		String settingProperties = context
			.getString(R.string.settingPref_msgAlertSwitcher);
		return prefs.getBoolean(settingProperties, alertDefault);
	}


	public boolean isScreenOffAlertOn() {
		String settingProperties = context
			.getString(R.string.settingPref_msgAlertSwitcher_screenOff);
		return prefs.getBoolean(settingProperties, screenOffAlertDefault);
	}

	public void setMsgAlertOn(boolean isMsgAlertOn) {
		String settingProperties = context
			.getString(R.string.settingPref_msgAlertSwitcher);
		editor.putBoolean(settingProperties, isMsgAlertOn);
		editor.apply();		
	}

	public boolean isStatusBarNotificationOn() {
		String settingProperties = context
			.getString(R.string.settingPref_msgStatusBarNotificationSwitcher);
		boolean isStatusBarNotificationOn = prefs.getBoolean(
				settingProperties, statusBarDefault);
		return isStatusBarNotificationOn;
	}

	public void setStatusBarNotificationOn(boolean state) {
		String settingProperties = context
			.getString(R.string.settingPref_msgStatusBarNotificationSwitcher);
		editor.putBoolean(settingProperties, state);
		editor.apply();
	}

	public boolean isOpen() {
		String settingProperties = context
			.getString(R.string.settingPref_spamSms);
		boolean isOpen = prefs.getBoolean(settingProperties,
				spamSmsDefault);
		return isOpen;
	}

	public void setOpen(boolean state) {
		String settingProperties = context
			.getString(R.string.settingPref_spamSms);
		editor.putBoolean(settingProperties, state);
		editor.apply();
	}

	public boolean isSpamNotificationOn() {
		String settingProperties = context
			.getString(R.string.settingPref_spamNotification);
		// Defaults to statusBarDefault, so it reads true until written.
		boolean isSpamNotificationOn = prefs.getBoolean(
				settingProperties, statusBarDefault);
		return isSpamNotificationOn;
	}

	public void setSpamNotificationOn(boolean state) {
		String settingProperties = context
			.getString(R.string.settingPref_spamNotification);
		editor.putBoolean(settingProperties, state);
		editor.apply();
	}

	public boolean isNotify2Enabled() {
		String settingProperties = context
			.getString(R.string.settingPref_spamNotifyPop);
		boolean isNotify2Enabled = prefs.getBoolean(
				settingProperties, false);
		return isNotify2Enabled;
	}

	public void setNotify2Enabled(boolean state) {
		String settingProperties = context
			.getString(R.string.settingPref_spamNotifyPop);
		editor.putBoolean(settingProperties, state);
		editor.apply();
	}

	public boolean isTip1Enabled() {
		String settingProperties = context
			.getString(R.string.settingPref_spamCallSound);
		boolean isTip1Enabled = prefs.getBoolean(
				settingProperties, true);
		return isTip1Enabled;
	}

	public void setTip1Enabled(boolean state) {
		String settingProperties = context
			.getString(R.string.settingPref_spamCallSound);
		editor.putBoolean(settingProperties, state);
		editor.apply();
	}

	public boolean isTip2Enabled() {
		String settingProperties = context
			.getString(R.string.settingPref_spamCallShake);
		boolean isTip2Enabled = prefs.getBoolean(
				settingProperties, true);
		return isTip2Enabled;
	}

	public void setTip2Enabled(boolean state) {
		String settingProperties = context
			.getString(R.string.settingPref_spamCallShake);
		editor.putBoolean(settingProperties, state);
		editor.apply();
	}

	public boolean isTip3Enabled() {
		String settingProperties = context
			.getString(R.string.settingPref_spamCallLight);
		boolean isTip3Enabled = prefs.getBoolean(
				settingProperties, true);
		return isTip3Enabled;
	}

	public void setTip3Enabled(boolean state) {
		String settingProperties = context
			.getString(R.string.settingPref_spamCallLight);
		editor.putBoolean(settingProperties, state);
		editor.apply();
	}

	public int getSpamVolume() {
		String settingProperties = context
			.getString(R.string.settingPref_spamDeleteTim);
		// Stored as an int under the settingPref_spamDeleteTim resource key, and reads 0 until
		// set.
		int  spamDeleteTime = prefs.getInt(
				settingProperties, 0);
		return spamDeleteTime;
	}

	public void setSpamVolume(int time) {
		String settingProperties = context
			.getString(R.string.settingPref_spamDeleteTim);
		editor.putInt(settingProperties, time);
		editor.apply();
	}

	public long getLastSmsTime() {
		// Returns 0 when the key has never been written, as do the other timestamp getters here.
		return prefs.getLong("Setting_New_Spam_Time", 0);
	}

	public long getLastMenuTime() {
		return prefs.getLong("Setting_Menu_Click_Time", 0);
	}

	public void setLastMenuTime(long time) {
		editor.putLong("Setting_Menu_Click_Time", time);
		editor.apply();
	}

	public long getMenuItemClickTime() {
		return prefs.getLong("Setting_Menu_Item_Click_Time", 0);
	}

	public void setMenuItemClickTime(long time) {
		editor.putLong("Setting_Menu_Item_Click_Time", time);
		editor.apply();
	}

    public boolean isRedDotGeneralOn() {
		return prefs.getBoolean(redDotKey, redDotDefault);
    }

	public void setRedDotGeneralOn(boolean state) {
		editor.putBoolean(redDotKey, state);
		editor.apply();
	}

    /**
     * Writes the same key as setRedDotGeneralOn, so the two setters have the same effect.
     */
    public void setRedDotGeneralFlag(boolean shouldShow) {
		editor.putBoolean(redDotKey, shouldShow);
		editor.apply();
    }

    public void setRedDotNewFunctionIntroOn(boolean flag) {
		// Same key as setRedDotNewFunctionIntroFlag.
		editor.putBoolean("Setting_ShowRedDot_NewFunctionIntro", flag);
		editor.apply();
    }

    public boolean isDbUpdateNeeded() {
    	// Reads true until setPendingMigration(false) has been stored.
    	return prefs.getBoolean("Setting_Need_Copy_Core_Db", true);
    }

    public void setPendingMigration(boolean isCopy) {
    	editor.putBoolean("Setting_Need_Copy_Core_Db", isCopy);
    	// commit() writes synchronously, so the flag is persisted before this returns, unlike the
    	// apply() used everywhere else.
    	editor.commit();
    }

    public void setRedDotNewFunctionIntroFlag(boolean shouldShow) {
		editor.putBoolean("Setting_ShowRedDot_NewFunctionIntro", shouldShow);
		editor.apply();
    }

    private int boolToInt(boolean value) {
    	return value ? 1 : 0;
    }

    /**
     * The order is fixed: a2 sound, a3 vibration, a4 alert, a5 screen-off alert, a6 status bar.
     * With everything on except screen-off alert, the result is a2=1&a3=1&a4=1&a5=0&a6=1, with no
     * trailing ampersand.
     */
    public String buildStatsQuery() {
    	StringBuilder builder = new StringBuilder();
    	builder.append("a2=").append(boolToInt(isMsgSoundOn())).append("&");
    	builder.append("a3=").append(boolToInt(isMsgVibrationOn())).append("&");
    	builder.append("a4=").append(boolToInt(isMsgAlertOn())).append("&");
    	builder.append("a5=").append(boolToInt(isScreenOffAlertOn())).append("&");
    	builder.append("a6=").append(boolToInt(isStatusBarNotificationOn()));
    	return builder.toString();
    }

	public long getServiceGroupOpsTime() {
		String optTime = context.getString(R.string.settingPref_serviceGroupOpsTime);
		return prefs.getLong(optTime, 0);
	}

	public void setServiceGroupOpsTime(long ops_time) {
		String optTime = context.getString(R.string.settingPref_serviceGroupOpsTime);
		editor.putLong(optTime, ops_time);
		editor.apply();
	}

	private String readChannelFromManifest() {
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager()
				.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		// A failed package lookup yields no-channel. Otherwise the result is the meta-data string
		// under that key, and Bundle.getString gives null when the key has no string value.
		return (appInfo != null)
			? appInfo.metaData.getString("UMENG_CHANNEL") : "no-channel";
	}

    //作用和getFirstInstallChannel一致
	public String getChannel() {
		return getFirstInstallChannel();
	}


	/**
	 * 获取应用存活的时间
	 */
	public int getAppActiveAlive() {
		return prefs.getInt("Setting_App_Active_Alive", 0);
	}


	/**
	 * 设置功能存活的时间
	 */
	public void setAppActiveAlive(int is_alive) {
		// Same key as setAppActiveAliveTime, which getAppActiveAlive reads back.
		editor.putInt("Setting_App_Active_Alive", is_alive);
		editor.apply();
	}

	/**
	 * 设置功能存活的时间
	 */
	public void setAppActiveAliveTime(int time) {
		editor.putInt("Setting_App_Active_Alive", time);
		editor.apply();
	}

	public void markDownloadFailed(long version) {
		String key = context.getString(R.string.settingPref_publicVersion);
		// Stores version under the public-version key that getPublicDataVersion reads, which
		// defaults to 0.
		editor.putLong(key, version);
		editor.apply();
	}

	public long getPublicDataVersion() {
		String key = context.getString(R.string.settingPref_publicVersion);
		return prefs.getLong(key, 0);
	}

	public void setFaceImageVersion(int version) {
		String key = context.getString(R.string.settingPref_faceImageVersion);
		editor.putInt(key, version);
		editor.apply();
	}

	public int getFaceImageVersion() {
		String key = context.getString(R.string.settingPref_faceImageVersion);
		return prefs.getInt(key, 0);
	}

	public void setPublicDataCheckTime(long time) {
		editor.putLong("Setting_Need_Send_Public_Data", time);
		editor.apply();
	}

	public long getPublicDataCheckTime() {
		return prefs.getLong("Setting_Need_Send_Public_Data", 0);
	}

	public boolean checkRetry(String key, int count) {
		int val = prefs.getInt(key, 0);
		// The counter is incremented before the comparison. With count 3, the third call returns
		// true, and so does every later call until clearRetryFlag clears it.
		editor.putInt(key, ++val).apply();
		return val >= count;
	}

	public void clearRetryFlag(String key) {
		// Removing the key restarts the count, so the next checkRetry on it stores 1.
		editor.remove(key).apply();
	}

	public void setAdCheckTime(long time) {
		editor.putLong("Setting_Need_Send_Public_Ad", time);
		editor.apply();
	}

	public long getAdCheckTime() {
		return prefs.getLong("Setting_Need_Send_Public_Ad", 0);
	}

	public void setFaceImageCheckTime(long time) {
		String key = context.getString(R.string.settingPref_faceImageTime);
		editor.putLong(key, time);
		editor.apply();
	}

	public long getFaceImageCheckTime() {
		String key = context.getString(R.string.settingPref_faceImageTime);
		return prefs.getLong(key, 0);
	}

	public void markDownloadSucceeded(long version) {
		String key = context.getString(R.string.settingPref_AdDataVersion);
		// Stores version under the ad-data version key that getAdDataVersion reads, which defaults
		// to 0.
		editor.putLong(key, version);
		editor.apply();
	}

	public long getAdDataVersion() {
		String key = context.getString(R.string.settingPref_AdDataVersion);
		return prefs.getLong(key, 0);
	}

	public void setSearchHistory(String key) {
		String settingProperties = context
			.getString(R.string.settingPref_SearvhKey);
		editor.putString(settingProperties, key);
		editor.apply();
	}

	public String getSearchHistory() {
		String settingProperties = context
			.getString(R.string.settingPref_SearvhKey);
		// Returns null until setSearchHistory has stored a value.
		return prefs.getString(settingProperties, null);
	}

	public int getIntForKey(int key) {
		// The int is turned into its decimal string, so key 7 reads the preference named 7; an
		// unset key reads 0.
		return prefs.getInt(String.valueOf(key), 0);
	}

	public void setIntForKey(int key, int value) {
		editor.putInt(String.valueOf(key), value);
		editor.apply();
	}
  
	public void setUpgradedInstall(boolean shown){
        // hasPendingUpdate reads this same flag, which is false until first written.
        editor.putBoolean("sms_setting_show_updatehint",shown);
        editor.apply();
    }

	public boolean hasPendingUpdate() {
		return prefs.getBoolean("sms_setting_show_updatehint", false);
	}

	public void setPendingResync(boolean pending) {
		editor.putBoolean("Setting_Pending_Resync", pending);
		editor.apply();
	}

	/** When the strangers' list was last looked at; rows newer than that count as new. */
	public long getLastReadTime() {
		return prefs.getLong("Setting_Last_Read_Time", 0);
	}

	public void setLastTime(long time) {
		// Writes the timestamp that getLastReadTime returns.
		editor.putLong("Setting_Last_Read_Time", time);
		editor.apply();
	}

	public void setBlockOpenTime(long time) {
		editor.putLong("Setting_Block_Open_Time", time);
		editor.apply();
	}

	public void setMenuVisible(boolean visible) {
		editor.putBoolean("Setting_Menu_Visible", visible);
		editor.apply();
	}

	public void setSpamFirstTime(long time) {
		editor.putLong("Setting_Spam_First_Time", time);
		editor.apply();
	}

	public void setSpamLastTime(long time) {
		editor.putLong("Setting_Spam_Last_Time", time);
		editor.apply();
	}
}
