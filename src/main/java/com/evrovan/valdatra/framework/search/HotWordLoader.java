/*
 * Supplies the hot-word list as a JSONArray, choosing between a bundled asset and a downloaded
 * file in the app data directory. matches installs a newly received file by renaming it into place
 * and marks the loader uninitialised. onInitialize then parses the downloaded file only when its
 * record's amountValue is greater than the built-in record's, and otherwise reads the asset
 * decoded as GBK. getItems, under the instance lock also used by matches and reset, runs
 * checkInitAndUpgrade first and falls back to the asset if no list was parsed.
 */
package com.evrovan.valdatra.framework.search;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.FileLoader;
import com.evrovan.valdatra.core.util.nativecodec.ByteStreamWrapper;
import com.evrovan.valdatra.core.util.io.CachedDataReader;
import com.evrovan.valdatra.core.util.io.DataReader;
import com.evrovan.valdatra.core.util.io.DefaultByteSource;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.framework.update.AbstractUpdater;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;

public class HotWordLoader extends AbstractUpdater implements ItemsProvider{
	
	public HotWordLoader(SmsRecord data) {
		super(data);
	}

	private JSONArray hotWords;
	
	/**
	 * Reader used only for the downloaded file; the asset goes through readStreamAsString with an
	 * explicit charset instead.
	 */
	private DataReader streamReader = new CachedDataReader(
			new ByteStreamWrapper(new DefaultByteSource()));
	
	/**
	 * Read and parse failures are logged and leave hotWords as it was, either an earlier list or
	 * null.
	 */
	private void parseStream(InputStream stream, String encoding){
		if(stream != null){
			try {
				String json = readStreamAsString(stream, encoding);
				hotWords = new JSONArray(json);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private String getHotWordFilePath(){
		return FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "hot_word.data");
	}
	
	@Override
	public boolean matches(SmsTask smsData) {
		synchronized (this) {
			
			// The task's tag is used as the path of the received file, and only a successful
			// rename counts as handled.
			boolean handled = FileUtils.renameFile(smsData.getTag(), getHotWordFilePath());
			if(handled){
				setUnInited();
			}
			return handled;
		}
	}
	
	@Override
	public void onInitialize(){
		super.onInitialize();
		
		// use the downloaded file when it is newer than the bundled asset
		SmsRecord recentSmsData = getDownloadedRecord();
		if(recentSmsData != null && recentSmsData.amountValue() > getBuiltinRecord().amountValue()){
			InputStream stream = FileLoader.openStream(getHotWordFilePath());
			parseStreamWith(stream, streamReader);
		} else {
			try {
				InputStream stream = ServiceLocator.getInstance().getContext().getAssets().open("hot_word.data");
				parseStream(stream, "GBK");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void parseStreamWith(InputStream stream, DataReader reader){
		String data = reader.readStreamText(stream);
		if(!TextUtils.isEmpty(data)){
			try {
				hotWords = new JSONArray(data);
			} catch (JSONException e) { 
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads in 100-byte chunks until read returns -1, then decodes all bytes at once, so a GBK
	 * double-byte character split across two chunks still decodes correctly. For example, a
	 * 250-byte stream is read as 100, 100 and 50 bytes.
	 */
	private String readStreamAsString(InputStream stream, String encoding) throws IOException{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		
		final int bufferSize = 100 ;
		byte[] buffer = new byte[bufferSize];
		int readLen = 0;
		while((readLen = stream.read(buffer, 0, bufferSize)) > 0){
			outStream.write(buffer, 0, readLen);
		}
		
		byte[] data = outStream.toByteArray();
		String result = new String(data, encoding);
		
		return result;
	}
	
	@Override
	public void onSvcUpgrade(int oldVersion, int newVersion) {
		SmsRecord recentSmsData = getDownloadedRecord();
		if(recentSmsData == null || recentSmsData.amountValue() <= getBuiltinRecord().amountValue()){

			FileUtils.deleteFile(getHotWordFilePath());
			if(recentSmsData != null){
				clearRecord();
			}
		}
		
	}

	@Override
	public void onClearInitedState() {
		hotWords = null;
	}

	@Override
	public void reset() {
		synchronized (this) { 
			
			clearRecord();
			
			FileUtils.deleteFile(getHotWordFilePath());
			setUnInited(); 
		}
	}

	@Override
	public JSONArray getItems() {
		
		synchronized (this) {
			
			if(checkInitAndUpgrade()){
				// Covers an initialise that left no list, for example an unreadable downloaded
				// file, by parsing the bundled asset.
				if(hotWords == null){
					try {
						InputStream stream = ServiceLocator.getInstance().getContext().getAssets().open("hot_word.data");
						parseStream(stream, "GBK");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				return hotWords;
			}
			
			// null here means checkInitAndUpgrade returned false, which callers can tell apart
			// from an empty list.
			return null;
		}
	}
	
}
