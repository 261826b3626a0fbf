package com.evrovan.valdatra.core.locator;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The program's one service locator. ValdatraApplication attaches itself and registers every
 * service at start-up, before any screen, receiver or service of the program runs; the paths and
 * infos below all come from that application context.
 */
public class ServiceLocator extends ValdatraSystem {

	private static final ServiceLocator INSTANCE = new ServiceLocator();

	private Application application;
	private DeviceInfo2 deviceInfo;

	public static ServiceLocator getInstance() {
		return INSTANCE;
	}

	public static ValdatraSystem getSystem() {
		return INSTANCE;
	}

	public void attach(Application app) {
		application = app;
		deviceInfo = new DeviceInfo2(app);
	}

	public Application getApplication() {
		return application;
	}

	@Override
	public Context getContext() {
		return application;
	}

	public <T> T resolve(Class<? extends T> type) {
		return getService(type);
	}

	public DeviceInfo2 getDeviceInfo() {
		return deviceInfo;
	}

	public AppInfo getAppInfo() {
		return deviceInfo;
	}

	public DeviceInfo2 getEnvironment() {
		return deviceInfo;
	}

	public DeviceInfo2 getDeviceConfig() {
		return deviceInfo;
	}

	public DeviceInfo2 getSystemInfo() {
		return deviceInfo;
	}

	public DeviceInfo2 getConfig() {
		return deviceInfo;
	}

	public DeviceInfo2 getSettings() {
		return deviceInfo;
	}

	/** The app's private files folder, where its data files live. */
	public String getDataDir() {
		return application.getFilesDir().getAbsolutePath();
	}

	public String getFileDir() {
		return getDataDir();
	}

	public String getFilesDir() {
		return getDataDir();
	}

	public String getDataPath() {
		return getDataDir();
	}

	public String getCacheDir() {
		return application.getCacheDir().getAbsolutePath();
	}

	/** The app's folder on shared storage (pictures, history, recordings); the data folder without one. */
	public String getStoragePath() {
		File dir = application.getExternalFilesDir(null);
		return dir != null ? dir.getAbsolutePath() : getDataDir();
	}

	public String getRootDir() {
		return getStoragePath();
	}

	/**
	 * Tells listener once when the build code differs from the one seen at the previous start
	 * (0 on the first start), and remembers the current one.
	 */
	public void checkSysUpgrade(SysUpgradeListener listener) {
		SharedPreferences prefs = application.getSharedPreferences("valdatra_system", Context.MODE_PRIVATE);
		int previous = prefs.getInt("build_code", 0);
		int current = deviceInfo.getBuildNumber();
		if (previous != current) {
			prefs.edit().putInt("build_code", current).apply();
			listener.onSysUpgraded(current, previous);
		}
	}
}
