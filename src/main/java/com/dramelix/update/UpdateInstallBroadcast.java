/*
 * Receives package broadcasts. On package-added with an explicit component naming this receiver in
 * the app's package, it pings the install-finished URL saved in the key-value store. On
 * package-replaced, it clears the saved need-upgrade flag if a fixed package is installed. Removed
 * and changed actions do nothing, and every exception is caught and dropped.
 */
package com.dramelix.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evrovan.valdatra.app.util.DebugLog;
import com.evrovan.valdatra.app.bootstrap_ad.banner.BannerAds;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.dramelix.report.DeviceInfo2;
import com.dramelix.util.Logger2;

public class UpdateInstallBroadcast extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null)
			return;
		try
		{
			Logger2.info("UpdateInstallBroadcast", "onReceive In " + intent.toURI());
			String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_ADDED.equals(action))
			{
				// All three checks are required: the component must be present and must name both
				// the app's package and this receiver class.
				if (intent.getComponent() != null && intent.getComponent().getPackageName().equals("com.sg.valdatra") && intent.getComponent().getClassName().equals("com.dramelix.update.UpdateInstallBroadcast"))
				{
					// An empty string comes back when no URL was stored, and it is passed to the
					// pinger as is.
					String finishPingBackUrl = ServiceLocator.getInstance().getService(KeyValueStore.class).getString("install_finish_pingBack_url", "");
					DebugLog.log(UpdateInstallBroadcast.class.getSimpleName(), " install finish pingBack url : " + finishPingBackUrl);
					BannerAds.Pingback.pingUrl(finishPingBackUrl);
				}
			}
			else if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
			{

			}
			else if (Intent.ACTION_PACKAGE_CHANGED.equals(action))
			{

			}
			else if (Intent.ACTION_PACKAGE_REPLACED.equals(action))
			{
				if (isPackageInstalled(context, "com.dramelix"))
				{
					DeviceInfo2.getInstance().saveNeedUpgradeSync(false);
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * getPackageInfo with flags 0 only tests existence; NameNotFoundException means false, and any
	 * other exception propagates to the caller.
	 */
	public static boolean isPackageInstalled(Context context, String appPackage)
	{
		boolean hasInstalled = false;
		PackageManager pm = context.getPackageManager();
		try
		{
			pm.getPackageInfo(appPackage, 0);
			hasInstalled = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			hasInstalled = false;
		}
		return hasInstalled;
	}

}
