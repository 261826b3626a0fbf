package com.evrovan.valdatra.framework.update;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evrovan.valdatra.core.http.NetworkState;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.framework.init.AbstractInitializable;
import com.evrovan.valdatra.framework.refresh.record.RecordCache;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;

import java.util.Date;

/**
 * A data set that ships with the app (its built-in record) and can be replaced by a downloaded
 * one (the downloaded record, kept in the settings under the record's key). apply takes a
 * download through matches(SmsTask) and remembers its record; checkInitAndUpgrade first tells
 * onSvcUpgrade when the app's build changed since this data set last looked, then loads it.
 */
public abstract class AbstractUpdater extends AbstractInitializable implements RecordCache {
	private final SmsRecord builtinRecord;

	public AbstractUpdater(SmsRecord builtinRecord) {
		this.builtinRecord = builtinRecord;
	}

	/**
	 * Takes the downloaded file of task when it suits this data set.
	 */
	protected abstract boolean matches(SmsTask task);

	protected abstract void onSvcUpgrade(int oldVersion, int newVersion);

	@Override
	public void onInitialize() {
	}

	/**
	 * The downloaded record when there is one, else the built-in one.
	 */
	@Override
	public SmsRecord getRecord() {
		SmsRecord record = getDownloadedRecord();
		return record != null ? record : builtinRecord;
	}

	@Override
	public boolean matches(NetworkState state) {
		return true;
	}

	@Override
	public boolean apply(SmsTask task) {
		synchronized (this) {
			if (matches(task)) {
				saveRecord(task.getResult());
				return true;
			}
			return false;
		}
	}

	protected SmsRecord getBuiltinRecord() {
		return builtinRecord;
	}

	protected SmsRecord getDownloadedRecord() {
		KeyValueStore settings = getSettings();
		String prefix = prefix();
		if (!settings.contains(prefix + "amount")) {
			return null;
		}
		return new SmsRecord(builtinRecord.getKey(), settings.getString(prefix + "amount", null),
				new Date(settings.getLong(prefix + "date", 0L)), settings.getString(prefix + "extra", ""));
	}

	protected void saveRecord(SmsRecord record) {
		KeyValueStore settings = getSettings();
		String prefix = prefix();
		settings.putString(prefix + "amount", record.getAmount());
		settings.putLong(prefix + "date", record.getDate() == null ? 0L : record.getDate().getTime());
		settings.putString(prefix + "extra", record.getExtra());
	}

	protected void clearRecord() {
		KeyValueStore settings = getSettings();
		String prefix = prefix();
		settings.remove(prefix + "amount");
		settings.remove(prefix + "date");
		settings.remove(prefix + "extra");
	}

	protected boolean checkInitAndUpgrade() {
		KeyValueStore settings = getSettings();
		String key = prefix() + "build";
		int previous = settings.getInt(key, 0);
		int current = getBuild();
		if (previous != current) {
			settings.putInt(key, current);
			onSvcUpgrade(previous, current);
		}
		return checkInit();
	}

	private int getBuild() {
		Context context = ServiceLocator.getInstance().getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private String prefix() {
		return "updater_" + builtinRecord.getKey() + "_";
	}

	private KeyValueStore getSettings() {
		return ServiceLocator.getInstance().getService(KeyValueStore.class);
	}
}
