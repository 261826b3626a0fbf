/*
 * Loads an ActMarker from a downloaded JSON file when its record is newer than the built-in one,
 * and otherwise from a bundled asset. It also keeps integer values in the YP_CLICK_SETTING
 * preferences under keys prefixed by the current record's amount. matches and reset clear those
 * preferences, so values saved against older data are dropped. getAct, getValue and putValue each
 * call checkInitAndUpgrade under the object's lock before touching the data.
 */
package com.evrovan.valdatra.framework.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.io.CachedDataReader;
import com.evrovan.valdatra.core.util.io.DataReader;
import com.evrovan.valdatra.core.util.io.DefaultByteSource;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.core.util.nativecodec.ByteStreamWrapper;
import com.evrovan.valdatra.framework.acts.ActMarker;
import com.evrovan.valdatra.framework.acts.JsonMapper;
import com.evrovan.valdatra.framework.update.AbstractUpdater;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;

import org.json.JSONObject;

public abstract class DataUpdater extends AbstractUpdater {
	private DataReader reader;
	private SharedPreferences settings;
	protected ActMarker act;
	private Class<? extends ActMarker> actClass;
	/**
	 * Caches the record from getRecord; getVersion fills it lazily, and it is cleared on each load
	 * and in onClearInitedState so the key prefix follows the current record.
	 */
	private SmsRecord cachedVersion;
	private Context context;

	private long getVersion() {
		// The version is 0 when no record exists, so keys then start with "0".
		long version = 0;
		if (cachedVersion != null) {
			version = cachedVersion.amountValue();
		} else {
			cachedVersion = getRecord();
			if (cachedVersion != null) {
				version = cachedVersion.amountValue();
			}
		}
		return version;
	}

	public void putValue(String key, int value) {
		if (!TextUtils.isEmpty(key) && value >= 0) {
			synchronized (this) {
				checkInitAndUpgrade();
				// For example, amount 12 and key "clicks" store the value under "12clicks".
				// Negative values and empty keys are ignored.
				settings.edit().putInt(getVersion() + key, value).apply();
			}
		}
	}

	public int getValue(String key) {
		if (TextUtils.isEmpty(key)) {
			return -1;
		}
		synchronized (this) {
			checkInitAndUpgrade();
			// Returns -1 for an empty key and Integer.MIN_VALUE when nothing is stored under the
			// current prefix, so callers can tell the two cases apart.
			return settings.getInt(getVersion() + key, Integer.MIN_VALUE);
		}
	}

	public DataUpdater(SmsRecord record,
			Class<? extends ActMarker> actClass, Context context) {
		super(record);
		this.context = context;
		this.actClass = actClass;
		reader = new CachedDataReader(new ByteStreamWrapper(
				new DefaultByteSource()));
		settings = this.context.getApplicationContext().getSharedPreferences(
				"YP_CLICK_SETTING", Context.MODE_PRIVATE);
			
	}

	@Override
	public void onInitialize() {
		super.onInitialize();
		this.loadContent();
	}

	private void loadContent() {
		act = null;
		cachedVersion = null;
		boolean success = false;
		try {
			SmsRecord recentm = getDownloadedRecord();
			String filename = getStoredFileName();
			// For example, a downloaded amount of 7 over a built-in 5 reads the file, while an
			// equal amount of 5 falls through to the asset.
			if (recentm != null
					&& (recentm.amountValue() > getBuiltinRecord().amountValue())
					&& FileUtils.isFile(filename)) {
				JSONObject root = new JSONObject(reader.readFileText(filename));
				act = JsonMapper.fromJson(this.actClass, root);
				if (act != null) {
					success = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			success = false;
		}
		// success is only set when act is set, so the asset is read whenever act is still null,
		// including after a parse error.
		if (!success && act == null) {
			// 未能加载更新文件时，使用Asset中的默认文件
			try {
				// The asset is read as a classpath resource under /assets/, through
				// getResourceAsStream on this class.
				String content = reader.readStreamText(getClass()
						.getResourceAsStream("/assets/" + getAssetName()));
				JSONObject root = new JSONObject(content);
				act = JsonMapper.fromJson(this.actClass, root);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onSvcUpgrade(int oldVersion, int newVersion) {
		try {
			// Unlike ConfigUpdater, this catches and logs a failure in reset.
			reset();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClearInitedState() {
		act = null;
		cachedVersion = null;
	}
	
	public ActMarker getAct() {
		synchronized (this) {
			checkInitAndUpgrade();
			return this.act;
		}
	}

	private String getStoredFileName() {
		return FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), getPrefKey());
	}

	@Override
	public boolean matches(SmsTask task) {
		synchronized (this) {
			boolean m = false;
			if (FileUtils.renameFile(task.getTag(), getStoredFileName())) {
				m = true;
				setUnInited();
				// New data replaces the file, so values saved against the old data are cleared.
				settings.edit().clear().apply();
			}
			return m;
		}
	}

	@Override
	public void reset() {
		synchronized (this) {
			clearRecord();
			FileUtils.deleteFile(getStoredFileName());
			settings.edit().clear().apply();
			setUnInited();
		}
	}

	/**
	 * 更新文件的存储文件名
	 * 
	 * @return key
	 */
	protected abstract String getPrefKey();

	/**
	 * 返回Asset中JSON编码文件名称
	 * 
	 * @return 文件名
	 */
	protected abstract String getAssetName();

}
