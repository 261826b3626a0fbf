/*
 * Keeps one ActMarker of the class given to the constructor, parsed from a single JSON file at the
 * path a subclass returns from getUpdateKey. matches moves a task's file onto that path and calls
 * setUnInited, and onInitialize rebuilds act through loadContent. getAct calls checkInit under the
 * object's lock before returning act. reset, which also runs on a service upgrade, clears the
 * record, deletes the file and marks the updater uninitialised.
 */
package com.evrovan.valdatra.framework.search;

import com.evrovan.valdatra.core.util.io.CachedDataReader;
import com.evrovan.valdatra.core.util.io.DataReader;
import com.evrovan.valdatra.core.util.io.DefaultByteSource;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.core.util.nativecodec.ByteStreamWrapper;
import com.evrovan.valdatra.framework.acts.ActMarker;
import com.evrovan.valdatra.framework.acts.JsonMapper;
import com.evrovan.valdatra.framework.update.AbstractUpdater;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;

import org.json.JSONObject;

/**
 * 支持Act系列单个文件的更新器
 * 
 */
public abstract class ConfigUpdater extends AbstractUpdater {
	private DataReader fileStore;
	private ActMarker act;
	private Class<? extends ActMarker> actClass;

	public ActMarker getAct() {
		synchronized (this) {
			checkInit();
			return this.act;
		}
	}
	public ConfigUpdater(SmsRecord record,
			Class<? extends ActMarker> actClass) {
		super(record);
		this.actClass = actClass;
		fileStore = new CachedDataReader(new ByteStreamWrapper(
				new DefaultByteSource()));
	}

	@Override
	public void onInitialize() {
		super.onInitialize();
		this.loadContent();
	}
	
	private void loadContent() {
		SmsRecord record = getDownloadedRecord();
		// Without a downloaded record, act is cleared. When a record exists but no file is at the
		// path, act keeps whatever value it already had.
		if (record == null) {
			act = null;
		} else {
			try {
				String filename = getUpdateKey();
				if (FileUtils.isFile(filename)) {
					JSONObject root = new JSONObject(fileStore.readFileText(filename));
					act = JsonMapper.fromJson(this.actClass, root);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				act = null;
			}
		}
	}

	@Override
	public boolean matches(SmsTask task) {
		synchronized (this) {
			boolean m = false;
			// A failed rename leaves the current file and state as they are.
			if (FileUtils.renameFile(task.getTag(), getUpdateKey())) {
				m = true;
				setUnInited();
			}
			return m;
		}
	}

	@Override
	public void reset() {
		synchronized (this) {
			clearRecord();
			FileUtils.deleteFile(getUpdateKey());
			setUnInited();
		}
	}

	@Override
	public void onSvcUpgrade(int oldVersion, int newVersion) {
		// Both version numbers are ignored, so any upgrade drops the downloaded file.
		reset();
	}
	
	@Override
	public void onClearInitedState() {
		act = null;
	}

	/**
	 * 获取文件的存储全路径名
	 * 
	 * @return 文件路径名
	 */
	protected abstract String getUpdateKey();
}
