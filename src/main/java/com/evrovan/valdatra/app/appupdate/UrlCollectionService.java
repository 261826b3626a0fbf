/*
 * Keeps a set of strings loaded from a downloaded update file and answers membership queries on
 * it. matches moves a downloaded file into place under the data directory and marks the service
 * uninitialized. When a downloaded record exists, onInitialize reads the first field of each line
 * into the set. reset clears the record, deletes the file and marks the service uninitialized
 * again, and membership checks and these state changes synchronize on the instance.
 */
package com.evrovan.valdatra.app.appupdate;

import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.FileLoader;
import com.evrovan.valdatra.core.util.io.CachedDataReader;
import com.evrovan.valdatra.core.util.io.DataReader;
import com.evrovan.valdatra.core.util.io.DefaultByteSource;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.core.util.io.LineParser;
import com.evrovan.valdatra.core.util.nativecodec.ByteStreamWrapper;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;
import com.evrovan.valdatra.framework.update.AbstractUpdater;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;

/**
 * 
 * URL集合服务，从更新文件加载URL集合
 * 
 */
public class UrlCollectionService extends AbstractUpdater {
	private static final String URL_COLLECTION_FILE = "url_collections.data";
	/**
	 * Raw HashSet of first fields, so duplicate lines collapse into one entry; onClearInitedState
	 * swaps in a new empty set.
	 */
	HashSet mDBSet = new HashSet();
	private DataReader mFileReader = new CachedDataReader(new ByteStreamWrapper(
            new DefaultByteSource()));
	public UrlCollectionService(SmsRecord sparams) {
		super(sparams);
	}

	private String getUpdatedFilePath()
	{
		return FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), URL_COLLECTION_FILE);
	}

	/**
	 * Adds the first field of each parsed line from the stream to the set without taking the lock;
	 * a null stream adds nothing.
	 */
	private void loadDataNonLock(InputStream in) {
		if(in == null)
		{
			return;
		}
		LineParser parser = new LineParser(1);
		parser.parseStream(in, mFileReader, new LineParser.LineCallback() {

			@Override
			public void onLines(String[] ps) {
				mDBSet.add(ps[0]);
			}
		});
	}
	

	@Override
	public void reset() {
		synchronized (this) {
			clearRecord();
			String filepath = getUpdatedFilePath();
			File f = new File(filepath);
			if(f.exists() && f.isFile())
			{
				f.delete();
			}
			setUnInited();
		}
	}
	public boolean isInset(String value)
	{
		// Empty or null values are never members. Otherwise the set is consulted only when
		// checkInit() reports it ready, and the result is false if not.
		if(TextUtils.isEmpty(value))
		{
			return false;
		}
		synchronized (this) {
			if(checkInit() && mDBSet != null)
			{
				return mDBSet.contains(value);
			}
		}
		return false;
	}

	@Override
	public void onClearInitedState() {
		mDBSet = new HashSet();
		
	}
	

	@Override
	public void onInitialize() {
		super.onInitialize();
		// Without a downloaded record nothing is loaded, and a file that cannot be opened is
		// skipped.
		if(getDownloadedRecord() != null) //存在更新
		{
			InputStream in = FileLoader.openStream(getUpdatedFilePath());
			if(in != null)
			{
				LineParser parser = new LineParser(1);
				parser.parseStream(in, mFileReader, new LineParser.LineCallback() {
					@Override
					public void onLines(String[] ps) {
						mDBSet.add(ps[0]);
					}
				});
			}
		}
	}

	@Override
	public void onSvcUpgrade(int from, int to) {
	}

	@Override
	public boolean matches(SmsTask update) {
		synchronized(this){
			// The update's tag is used as the path of the downloaded file. Only a successful
			// rename to url_collections.data marks the set for reloading and returns true.
			if(FileUtils.renameFile(update.getTag(), getUpdatedFilePath()))
			{
				setUnInited();
				return true;
			}
		}
		return false; 
	}
}
