/*
 * Static helpers that ask PackageManager about installed apps: whether a package is present, its
 * PackageInfo, and the launcher activities. hasInstalledSecurityApp reports whether any package in
 * coreSecurityPackages is installed, stopping at the first hit.
 */
package com.evrovan.valdatra.app.security2;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.evrovan.valdatra.core.locator.ServiceLocator;

import java.util.List;

public class FeatureSwitch{
	private static final String[] watchedPackages = new String[]{
		"com.qihoo360.mobilesafe",
		"com.tencent.qqpimsecure",
		"com.cootek.smartdialer",
		"com.blovestorm",
		"com.ijinshan.duba",
		"com.sina.weibo",
	};
	
	private static final String[] coreSecurityPackages = new String[]{
		"com.qihoo360.mobilesafe",
		"com.tencent.qqpimsecure",
		"com.cootek.smartdialer",
		"com.blovestorm",
		"com.ijinshan.duba",
	};

	public static boolean isInstalled(String packageName){
		return getPackageInfo(packageName) != null;
	}
	
	/**
	 * Any failure, including a package that is not installed, is caught and gives null, which
	 * isInstalled turns into false.
	 */
	public static PackageInfo getPackageInfo(String packageName){
		PackageInfo packageInfo = null;
		try{
			PackageManager packageManager = ServiceLocator.getInstance().getContext().getPackageManager();
			packageInfo = packageManager.getPackageInfo(packageName, 0);
		}catch(Exception exc){}
		return packageInfo;
	}
	
	/**
	 * 拿到所有可以启动的Activity
	 */
	public static List<ResolveInfo> getLauncherActivities(){
		// Lists activities that answer ACTION_MAIN with CATEGORY_LAUNCHER, the entries a home
		// screen would show.
		PackageManager packageManager = ServiceLocator.getInstance().getContext().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return packageManager.queryIntentActivities(intent, 0);
	}
	
	public static boolean hasInstalledSecurityApp(){
		boolean hasSecurityApp = false;
		for(String packageName: coreSecurityPackages){
			if(isInstalled(packageName)){
				hasSecurityApp = true;
				break;
			}
		}
		return hasSecurityApp;
	}
	
}
