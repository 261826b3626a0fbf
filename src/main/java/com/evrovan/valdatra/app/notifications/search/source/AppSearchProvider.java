/*
 * Holds a single native bigram index built from the labels of the launcher activities and hands
 * out search sessions on it. The index is built in onInitialize and dropped by onClearInitedState.
 * A package broadcast marks the provider uninitialized, so the next initialization rebuilds the
 * index. Entry i of the index is launcherActivities.get(i), which is how NotificationSearchItem
 * maps a match id back to an app.
 */
package com.evrovan.valdatra.app.notifications.search.source;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.evrovan.valdatra.app.security2.FeatureSwitch;
import com.evrovan.valdatra.app.util.SystemInfo;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.bigram.BigramSearchDB;
import com.evrovan.valdatra.framework.bigram.ContactNative;
import com.evrovan.valdatra.framework.init.AbstractInitializable;

import java.util.List;

public class AppSearchProvider extends AbstractInitializable {
	private static final AppSearchProvider INSTANCE = new AppSearchProvider();

	private BigramSearchDB searchDb;
	private List<ResolveInfo> launcherActivities;
	private ApkChangeReceiver apkChangeReceiver;

	public static AppSearchProvider getInstance() {
		return INSTANCE;
	}

	private AppSearchProvider() {
		registerReceiver();
	}
	
	private class ApkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("watch_dog", "ApkChangeReceiver:onReceive(): " + intent.getAction() + "--"
					+ intent.getDataString());
			// Only marks the state stale; the rebuild happens at the next initialization, not
			// inside the broadcast.
			AppSearchProvider.this.setUnInitedLocked();
		}
    }

	@Override
	public void onInitialize() throws Exception {
		buildIndex();
	}


	@Override
	public void onClearInitedState() {
		searchDb = null;
	}

	private void buildIndex() {
		launcherActivities = FeatureSwitch.getLauncherActivities();
		// Labels are filled in the list's order so each index position lines up with its
		// ResolveInfo.
		String[] labels = new String[launcherActivities.size()];

		PackageManager pm = ServiceLocator.getInstance()
				.getContext().getPackageManager();
		int i = 0;
		for (ResolveInfo info : launcherActivities) {
			labels[i] = info.loadLabel(pm).toString();
			i++;
		}
		searchDb = new BigramSearchDB(ContactNative.createBigramDB(labels));
	}

	public AppContactSearch createSession() {
		// Each session gets a new native stack on the current index together with the list that
		// index was built from, so ids stay aligned even after a later rebuild replaces both.
		// Returns null when the provider is not initialized or has no index.
		synchronized (this) {
			if (!checkInit())
				return null;
			if (searchDb != null) {
				int stack = ContactNative.createContactStack(searchDb
						.getPointer());
				return new AppContactSearch(stack, searchDb,
						launcherActivities);
			}
		}
		return null;
	}

	private void registerReceiver() {
		if (apkChangeReceiver == null) {
			try {
				apkChangeReceiver = new ApkChangeReceiver();
				// A registration failure is only logged, and package changes then never mark the
				// index stale.
				SystemInfo.registerPackageReceiver(ServiceLocator.getInstance()
						.getContext(), apkChangeReceiver, 7);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void unregisterReceiver() {
		try {
			if (apkChangeReceiver != null) {
				ServiceLocator.getInstance().getContext().unregisterReceiver(apkChangeReceiver);
				apkChangeReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		unregisterReceiver();
		searchDb = null;
		super.finalize();
	}
}
