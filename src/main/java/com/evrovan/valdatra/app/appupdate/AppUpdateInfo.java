/*
 * Maps an update description between JSON and fields, with the same key constants used for reading
 * and writing. The JSONObject constructor requires currentVision, bytesize, Uri, md5, title,
 * UpdateTime and Size, and throws JSONException if any is missing or has the wrong type. text and
 * info default to empty strings. toString writes every field back under the same keys, so its
 * output can be given to the string constructor again.
 */
package com.evrovan.valdatra.app.appupdate;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 3883301497763016897L;
	private String version;
	private long totalSize;
	private String downloadUrl;
	private String md5;
	private String text;
	private String title;
	private String info;
	private String size;
	private String updateTime;
	// 是否是推荐升级版本
	private boolean recommend;

	/**
	 * These names must match the keys in the server response exactly, including their case.
	 */
	private static final String KEY_CURRENT_VERSION = "currentVision";
	private static final String KEY_BYTESIZE = "bytesize";
	private static final String KEY_URI = "Uri";
	private static final String KEY_MD5 = "md5";
	private static final String KEY_TEXT = "text";
	private static final String KEY_TITLE = "title";
	private static final String KEY_INFO = "info";
	private static final String KEY_SIZE = "Size";
	private static final String KEY_UPDATE_TIME = "UpdateTime";
	private static final String KEY_RECOMMEND = "recommend";

	public AppUpdateInfo(String jsonString) throws JSONException {
		this(new JSONObject(jsonString));
	}

	@Override
	public String toString() {
		JSONObject root = new JSONObject();
		try {
			root.put(KEY_BYTESIZE, totalSize);
			root.put(KEY_CURRENT_VERSION, version);
			root.put(KEY_URI, downloadUrl);
			root.put(KEY_MD5, md5);
			root.put(KEY_TITLE, title);
			root.put(KEY_UPDATE_TIME, updateTime);
			root.put(KEY_SIZE, size);
			root.put(KEY_INFO, info);
			root.put(KEY_TEXT, text);
			// The flag is written as 1 or 0 because the constructor treats only the integer 1 as
			// true.
			root.put(KEY_RECOMMEND, recommend?1:0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	public AppUpdateInfo(JSONObject root) throws JSONException {
		version = root.getString(KEY_CURRENT_VERSION);
		totalSize = root.getLong(KEY_BYTESIZE);
		downloadUrl = root.getString(KEY_URI);
		md5 = root.getString(KEY_MD5);
		title = root.getString(KEY_TITLE);
		updateTime = root.getString(KEY_UPDATE_TIME);
		size = root.getString(KEY_SIZE);
		text = root.optString(KEY_TEXT);
		// If recommend is missing or holds any value other than 1, the result is false.
		recommend = (root.optInt(KEY_RECOMMEND)==1)?true:false;
		
		info = root.optString(KEY_INFO, "");
	}

	public final String getVersion() {
		return version;
	}

	public final long getTotalSize() {
		return totalSize;
	}

	public final String getDownloadUrl() {
		return downloadUrl;
	}

	public final String getMd5() {
		return md5;
	}

	public final String getText() {
		return text;
	}

	public final String getTitle() {
		return title;
	}

	public final String getInfo() {
		return info;
	}

	public final String getSize() {
		return size;
	}

	public final String getUpdateTime() {
		return updateTime;
	}
	
	public boolean isRecommend() {
		return recommend;
	}

	public void setRecommend(boolean recommend) {
		this.recommend = recommend;
	}

	/**
	 * 取版本名称最后一个“.”之后的数字作为版本号，例如“1.3”返回 3
	 * @return
	 */
	public int getVersionCode() {
		// With lastIndexOf only the last segment counts: "2.1.7" gives 7 and "1.10" gives 10. A
		// version with no dot gives 0 even when it is all digits. A non-numeric tail such as
		// "1.3b" makes parseInt throw NumberFormatException.
		int versionCode = 0;//默认返回0
		if(!TextUtils.isEmpty(version)){
			int index = version.lastIndexOf(".");
			if(-1 != index) {//说明有.
				String versionCodeStr = version.substring(index+1);
				versionCode = Integer.parseInt(versionCodeStr);
			}
		}
		return versionCode;
	}
}
