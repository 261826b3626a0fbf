/*
 * Collects request parameters for both query-string and multipart use. Each text pair goes into a
 * map and into a MultipartEntity, while files go only into the entity and set a flag.
 * packTextParams turns the map into a query string on a given URL.
 */
package com.evrovan.upd.alex.httprequest.params;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class HttpRequestContentParams {
	private boolean hasFile = false;
	private MultipartEntity multipartEntity = new MultipartEntity();
	private HashMap<String, String> map = new HashMap<String, String>();
	
	public boolean hasFile() {
		return hasFile;
	}

	public MultipartEntity getMultipartEntity() {
		return multipartEntity;
	}

	public void setMultipartEntity(MultipartEntity multipartEntity) {
		this.multipartEntity = multipartEntity;
	}

	public HashMap<String, String> getMap() {
		return map;
	}

	public void setMap(HashMap<String, String> map) {
		this.map = map;
	}
	
    /**
     * Example: url "/p" with {a="1 2", b=""} gives "/p?a=1+2". Pairs with null or empty values are
     * dropped, values are URL-encoded but keys are not, and pair order follows HashMap iteration,
     * which is unspecified.
     */
    public String packTextParams(String url) {
    	String mUrl = url;
        if (!map.isEmpty()) {
        	mUrl += "?";
        } else {
        	return mUrl;
        }
        boolean isFirstParam = true;
        Set<String> keySet = this.map.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = this.map.get(key);
            if (isFirstParam) {
            	if (null != value && !value.equals("")) {
            		mUrl += key + "=" + URLEncoder.encode(value);
            		isFirstParam = false;
            	}
            } else {
            	if (null != value && !value.equals("")) {
            		mUrl += "&" + key + "=" + URLEncoder.encode(value);
            	}
            }
        }
        return mUrl;
    }
    
	public void addTextParams(String key, String value) {
		if (null != multipartEntity && null != map) {
			multipartEntity.addPart(key, value);
			map.put(key, value);
		}
	}
	
	public void addFileParams(String key, File file) {
		if (null != multipartEntity) {
			multipartEntity.addPart(key, file, true);
			this.hasFile = true;
		}
	}
	
	
}
