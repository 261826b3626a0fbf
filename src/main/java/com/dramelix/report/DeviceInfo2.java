package com.dramelix.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evrovan.valdatra.core.locator.ServiceLocator;

public class DeviceInfo2
{
	private Context context;
	private TelephonyManager telephonyManager;
	private ConnectivityManager connectivityManager;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	
	private static DeviceInfo2 instance = null;

	private DeviceInfo2(Context context)
	{
		this.context = context;
		telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		connectivityManager = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		prefsEditor = prefs.edit();
	}

	public static synchronized DeviceInfo2 getInstance()
	{
		if (instance == null)
		{
			instance = new DeviceInfo2(ServiceLocator.getInstance().getContext());
		}
		return instance;
	}

	public String getAppVersionName()
	{
		String versionName = "0.0.0";
		try
		{
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
		}
		return versionName;
	}

	public int getAppVersionCode()
	{
		int versionCode = 0;
		try
		{
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
		}
		return versionCode;
	}

	// 获取设备唯一识别标识
	public String getDeviceId()
	{
		String deviceId = telephonyManager.getDeviceId();
		if (deviceId != null)
		{
			if (isRepeatedChar(deviceId, '0'))
			{
				deviceId = getAndroidId();
			}
		} else
		{
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifi.getConnectionInfo();

			if (wifiInfo != null && wifiInfo.getMacAddress() != null)
			{
				deviceId = wifiInfo.getMacAddress();
			} else
			{
				deviceId = getAndroidId();
			}
		}
		return deviceId;
	}

	public String getAndroidId()
	{
			return Settings.Secure.getString(context.getContentResolver(),
		    Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * 获取用户的Imsi信息，用户拔掉或不插手机卡时，返回310260000000000。
	 * 
	 * @return imsi or "310260000000000"
	 */
	public String getImsi()
	{
		String imsi = telephonyManager.getSubscriberId();
		if (imsi == null)
		{
			imsi = "310260000000000";
		}
		return imsi;
	}

	/**
	 * 获取用户手机的电话号码。
	 * 
	 * @return 电话号码，如果无法获取则返回""
	 */
	public String getPhoneNumber()
	{
		String line1number = telephonyManager.getLine1Number();
		if (line1number == null)
		{
			line1number = "";
		}
		return line1number;
	}

	/**
	 * 获取当前活动连接的网络状态。
	 * 
	 * @return -1，未知状态；0，移动数据网络；1，Wifi网络
	 */
	public int getActiveNetworkType()
	{
		int networkType = -1;
		try
		{
			if (connectivityManager != null
					&& connectivityManager.getActiveNetworkInfo() != null)
			{
				networkType = connectivityManager.getActiveNetworkInfo().getType();
			}
		} catch (Exception e)
		{
		}
		return networkType;
	}

	public String getNetworkState()
	{
		String state = "unknown";
		int type = getActiveNetworkType();

		if (type == ConnectivityManager.TYPE_WIFI)
		{
			state = "wifi";
		} else if (type == ConnectivityManager.TYPE_MOBILE)
		{
			state = "mobile-" + getTelephonyNetworkType();
		}
		return state;
	}

	public int getTelephonyNetworkType()
	{
		return telephonyManager.getNetworkType();
	}

	public String getRandomId()
	{
		String rs = prefs.getString("random_id", null);
		if (rs == null)
		{
			rs = generateRandomId();
			setRandomId(rs);
		}
		return rs;
	}

	public void setRandomId(String id)
	{
		prefsEditor.putString("random_id", id);
		prefsEditor.commit();
	}

	public boolean isRepeatedChar(String s, char c)
	{
		if (s != null)
		{
			int len = s.length();
			for (int i = 0; i < len; ++i)
			{
				if (s.charAt(i) != c)
				{
					return false;
				}
			}
		}
		return true;
	}

	public static String generateRandomId()
	{
		int value = (int) (Math.random() * 10000.0);
		StringBuilder sb = new StringBuilder();
		sb.append(System.currentTimeMillis()).append(String.valueOf(value));
		return sb.toString();
	}

	public void saveNeedUpgradeSync(boolean bool)
	{
		prefsEditor.putBoolean("Setting_Need_Upgrade", bool);
		prefsEditor.commit();
	}

	public void setNeedUpgrade(boolean bool)
	{
		prefsEditor.putBoolean("Setting_Need_Upgrade", bool);
		prefsEditor.apply();
	}

	public boolean isNeedUpgrade()
	{
		return prefs.getBoolean("Setting_Need_Upgrade", false);
	}

	/** Whether this install took over an older version's data; the start-up clears it once handled. */
	public boolean isLegacyInstall()
	{
		return prefs.getBoolean("Setting_Legacy_Install", false);
	}

	/** Written by commit(), with the other flags set since. */
	public void setLegacyInstall(boolean flag)
	{
		prefsEditor.putBoolean("Setting_Legacy_Install", flag);
	}

	/** Written by commit(), with the other flags set since. */
	public void setLegacyDataPresent(boolean flag)
	{
		prefsEditor.putBoolean("Setting_Legacy_Data_Present", flag);
	}

	public void commit()
	{
		prefsEditor.commit();
	}

	public void saveShowNotifySync(boolean flag)
	{
		prefsEditor.putBoolean("Setting_Main_Show_Notify", flag);
		prefsEditor.commit();
	}

	public void setShowNotify(boolean flag)
	{
		prefsEditor.putBoolean("Setting_Main_Show_Notify", flag);
		prefsEditor.apply();
	}

	public boolean isShowNotify()
	{
		return prefs.getBoolean("Setting_Main_Show_Notify", false);
	}

	public boolean isVersionChanged()
	{
		int currentVersionCode = getAppVersionCode();
		int oldVersionCode = prefs.getInt("Setting_Current_Version_Code_App", 0);
		return (oldVersionCode != currentVersionCode);
	}

	public void saveCurrentVersionCode()
	{
		int currentVersionCode = getAppVersionCode();
		prefsEditor.putInt("Setting_Current_Version_Code_App", currentVersionCode);
		prefsEditor.apply();
	}
	
	/**
	读取时间（内部存储）
	@param key 访问标志
	@return 上一次完成时间
	 */
	public long getLastTime(String key) {
		return prefs.getLong(key, 0);
	}

	/**
	保存当前时间（内部存储）
	@param key 访问标志
	 */
	public void saveTime(String key) {
		prefsEditor.putLong(key, System.currentTimeMillis());
		prefsEditor.commit();
	}
	
	public String getOperatorName(){
		return telephonyManager.getNetworkOperatorName();
	}
}
