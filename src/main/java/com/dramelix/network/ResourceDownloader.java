/*
 * Downloads data files for the public-account and ad recognizers and asks a server whether newer
 * versions exist. downloadFile runs on its own thread. It GETs the URL, replaces the target file
 * under the app's base directory, streams the body into it, loads the file into the matching
 * recognizer singleton, and records the version in AppInfo only after all of that succeeds.
 * checkUpdate runs on the caller's thread, parses the JSON reply into an UpdateInfo and posts it
 * to the Handler given at construction. With the no-argument constructor the handler is null, so
 * the post throws and checkUpdate returns false.
 */
package com.dramelix.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dramelix.SmsHelper;
import com.dramelix.kernel.AdRecognizer;
import com.dramelix.kernel.PublicPeopleRecgonize;
import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.util.StoragePathUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceDownloader {
	
	private Handler handler;
	private String dataDirPrefix;

	public ResourceDownloader(Handler handler){
		super();
		this.handler = handler;
		dataDirPrefix = "/data/data/";
	}
	
	public ResourceDownloader(){
		super();
		dataDirPrefix = "/data/data/";
	}
	
	/** 下载更新文件 **/
	public void downloadFile(final String downloadUrl , final Long AppId , final String pkgName , final String dirName){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection httpConn = null;
				InputStream input = null;
				File saveFile = null;
				FileOutputStream output = null;
				boolean succeeded = false;
				try {
					URL url = new URL(downloadUrl);
					httpConn = (HttpURLConnection) url.openConnection();
					httpConn.setConnectTimeout(5000);
					httpConn.setRequestMethod("GET");
					// Only an HTTP 200 sets input and saveFile. Any other status or an I/O error
					// leaves both null, so the write step does nothing and no version is recorded.
					if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						input = httpConn.getInputStream();
						String mPath = "";
						Context context = SmsHelper.getAppContext();
						// dirName picks the target: "PublicData" maps to app_data.txt and "AdData"
						// to a file named AdData. Any other name leaves mPath empty.
						if(dirName.equals("PublicData")){
							mPath = StoragePathUtil.getBaseDirectory(context) + File.separator + "app_data.txt";
						}else if(dirName.equals("AdData")){
							mPath = StoragePathUtil.getBaseDirectory(context) + File.separator + "AdData";
						}
						saveFile = new File(mPath);
                        // The existing file is deleted so that the new body replaces it
                        // completely.
                        if (saveFile.exists()) {
                            saveFile.delete();
                        }
					}
				} catch (IOException e) {
				} 
				
				//write file
				try {
					if (input != null && saveFile != null) {
						saveFile.createNewFile();
						output = new FileOutputStream(saveFile);
						byte[] tempbyte = new byte[1024];
						int len = 0;
						while ((len = input.read(tempbyte)) != -1) {
							output.write(tempbyte, 0, len);
						}
						
						//update data file
						FileInputStream fis = new FileInputStream(saveFile);
                        // Any dirName other than "PublicData" is loaded as ad data.
                        if (dirName.equals("PublicData")) {
                            PublicPeopleRecgonize pubRecgo = PublicPeopleRecgonize.getInstance();
                            pubRecgo.initAppData(fis);
                        } else {
                            AdRecognizer adRecg = AdRecognizer.getInstance();
                            adRecg.initAdData(fis);
                        }
                        // succeeded becomes true only after both the write and the load finish,
                        // and it gates the AppInfo update in finally.
                        succeeded = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (input != null) {
							input.close();
						}
						if (output != null) {
							output.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					AppInfo appInfo = AppInfo.getInstance(SmsHelper.getAppContext());
                    // markDownloadFailed stores the public data version and markDownloadSucceeded
                    // the ad data version; either is stored only once its file is saved and loaded.
                    if (succeeded && dirName.equals("PublicData")) {
                        appInfo.markDownloadFailed(AppId);
                    } else if (succeeded) {
                        appInfo.markDownloadSucceeded(AppId);
                    }
				}
			}
		}).start();
	}
	
	
	/** check update **/
	public boolean checkUpdate(String url , long version , int msgcode){
		try{
			// The current version goes into the ver query parameter, so base "u" with version 3
			// gives "u?ver=3".
			url = url + "?ver=" + version;
			URL httpUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)httpUrl.openConnection();  
			conn.setConnectTimeout(5000);  
			conn.setRequestMethod("GET");  
			// Only a 200 response posts a message and returns true. Any other status or any
			// exception returns false and sends nothing.
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {  
				InputStream input = conn.getInputStream();
				UpdateInfo info = parseUpdateInfo(input);
				Message msg = new Message();
				// what carries the caller's msgcode so the handler can tell which check replied.
				msg.what = msgcode;
				msg.obj = info;
				handler.sendMessage(msg);
				return true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Expects JSON with an integer status and, when status is 0, a data field holding size,
	 * version and url. A nonzero status or a bad inner field is caught and printed, and the fields
	 * not yet set keep their defaults. Only unparseable outer JSON throws.
	 */
	protected UpdateInfo parseUpdateInfo(InputStream is) throws JSONException {
		UpdateInfo info = new UpdateInfo();
        // 返回的数据
        byte[] buf = readBytes(is);
        // The bytes are decoded with the platform default charset.
        String responseText = new String(buf);
        JSONObject response = new JSONObject(responseText);
        JSONObject data = null;  
        try {
			int status = response.getInt("status");
			if (status == 0) {
				// getString also accepts a nested object and returns its JSON text, which is then
				// parsed a second time.
				String datastr = response.getString("data"); 
				data = new JSONObject(datastr);
				info.size = data.getLong("size");
				info.version = data.getLong("version");
				info.url = data.getString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return info;
    }
	
	/**
	 * A non-static inner class whose package-private fields are filled by parseUpdateInfo. A field
	 * stays 0 or null when the reply didn't supply it.
	 */
	public class UpdateInfo {
		long version;
		String url;
		long size;
		
		public String getUrl(){
			return this.url;
		}
		
		public long getSize(){
			return this.size;
		}
		
		public long getVersion(){
			return this.version;
		}
	}
	
	 	/**
	 	 * Reads until end of stream in 1 KB chunks, closes the input and returns every byte read.
	 	 * On an I/O error it returns whatever was read so far, and the stream may stay open.
	 	 */
	 	public static byte[] readBytes(InputStream in) {
	        ByteArrayOutputStream out = new ByteArrayOutputStream();
	        try {
	            byte[] buf = new byte[1024];
	            int len = 0;
	            while ((len = in.read(buf)) != -1) {
	                out.write(buf, 0, len);
	            }
	            in.close();
	            out.flush();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }

	        return out.toByteArray();
	    }
	}
