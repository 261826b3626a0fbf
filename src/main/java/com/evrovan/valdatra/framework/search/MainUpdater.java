package com.evrovan.valdatra.framework.search;

import android.content.Context;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.framework.acts.ActMarker;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;

/**
 * A DataUpdater for the "main" data, with the bundled file yp_main.data.
 */
public class MainUpdater extends DataUpdater {

	public MainUpdater(SmsRecord record,
			Class<? extends ActMarker> actClass, Context context) {
		super(record, actClass, context);
	}

	/**
	 * Loads the main page's data off the main thread, so that the first screen to read it finds it
	 * ready.
	 */
	public void initAsync() {
		ServiceLocator.getInstance().getService(TaskExecutor.class).execute(new Runnable() {
			@Override
			public void run() {
				checkUpdate();
			}
		});
	}

	/**
	 * Drops the loaded data when the app's build changed since it was loaded, and loads it when it is
	 * not loaded; false when loading failed.
	 */
	public boolean checkUpdate() {
		synchronized (this) {
			return checkInitAndUpgrade();
		}
	}

	@Override
	protected String getPrefKey() {
		return "yp_main_updated_file2";
	}

	@Override
	protected String getAssetName() {
		return "yp_main.data";
	}
}
