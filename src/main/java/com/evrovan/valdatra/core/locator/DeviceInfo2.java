package com.evrovan.valdatra.core.locator;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * The device the program runs on and what it supports, beside the build facts of AppInfo. Also the
 * common parameters of every request (RequestBuilder.getCommonParams). Identifiers that the system
 * withholds (no permission, or Android 10 and later) come back null.
 */
public class DeviceInfo2 extends AppInfo {

	DeviceInfo2(Context context) {
		super(context);
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getImei() {
		try {
			return telephony().getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getImsi() {
		try {
			return telephony().getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public String getHid() {
		return getImei();
	}

	public String getIs() {
		return getImsi();
	}

	/** Screen resolution, width x height in pixels. */
	public String getR() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public String getDev() {
		return Build.MODEL;
	}

	public String getRom() {
		return Build.DISPLAY;
	}

	public String getAid() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getPid() {
		return context.getPackageName();
	}

	/** The SIM's own number. */
	public String getNm1() {
		try {
			return telephony().getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getCid() {
		return getChannel();
	}

	public boolean isKitKatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/** Android 4.4 brought the default SMS app. */
	public boolean supportsDefaultSmsApp() {
		return isKitKatOrLater();
	}

	/** The SMS rules that hang on the default SMS app are on where the system has one. */
	public boolean isEnabled() {
		return supportsDefaultSmsApp();
	}

	public boolean isDefaultSmsPromptEnabled() {
		return supportsDefaultSmsApp();
	}

	public boolean isSmsSupported() {
		TelephonyManager tm = telephony();
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/** An SMS broadcast without a format is decoded as either format (GSM or CDMA). */
	public boolean shouldProbeSmsFormat() {
		return true;
	}

	public boolean isReportEnabled() {
		return true;
	}

	public boolean isNightMode() {
		return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
				== Configuration.UI_MODE_NIGHT_YES;
	}
}
