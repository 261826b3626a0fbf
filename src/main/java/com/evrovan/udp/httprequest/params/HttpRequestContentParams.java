/*
 * Collects request parameters in two forms. addTextParams puts each text pair into both a
 * multipart form builder and a map, so the map can later become a GET query through
 * packTextParams. addFileParams adds files to the builder only and sets the flag that hasFile()
 * reports.
 */
package com.evrovan.udp.httprequest.params;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * desc : HTTP请求的参数类
 * 
 */
public class HttpRequestContentParams {

	private boolean hasFile = false;
	private MultipartBody.Builder multipartEntity = new MultipartBody.Builder() ;
	private HashMap<String, String> map = new HashMap<String, String>();

	public boolean hasFile() {
		return hasFile;
	}

	public MultipartBody.Builder getMultipartEntity() {
		return multipartEntity;
	}

	public void setMultipartEntity(MultipartBody.Builder multipartEntity) {
		this.multipartEntity = multipartEntity;
	}

	public HashMap<String, String> getMap() {
		return map;
	}

	public void setMap(HashMap<String, String> map) {
		this.map = map;
	}

	public String packTextParams(String url) {
		// 拼接参数形成GET请求
		// NOTE : GET请求参数的编码问题
		if (!map.isEmpty()) {
			url += "?";
			boolean beginParams = true;
			for (String key : map.keySet()) {
				String value = map.get(key);
				if (beginParams) {
					if (value == null || value.equals(""))
						continue;
					url += key + "=" + URLEncoder.encode(value);
					beginParams = false;
				} else {
					if (value == null || value.equals(""))
						continue;
					url += "&" + key + "=" + URLEncoder.encode(value);
				}
			}
		}
		return url;
	}

	/**
	 * 设置字符串的文本表单
	 * */
	public void addTextParams(String key, String value) {
		if (multipartEntity != null && map != null) {
			multipartEntity.addFormDataPart(key, value);
			map.put(key, value);
		}
	}

	/**
	 * 设置文件表单
	 * */
	public void addFileParams(String key, File value) {
		if (multipartEntity != null) {
			// The part's file name is the file's absolute path, and its content type is
			// application/octet-stream.
			multipartEntity.addFormDataPart(key, value.getAbsolutePath(), 
					RequestBody.create(MediaType.parse("application/octet-stream"), value));
			hasFile = true;
		}
	}

}
