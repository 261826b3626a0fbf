/*
 * Wraps a map of HTTP request headers. put() stores every key in lower case, so a lookup by the
 * lower-case name matches whatever casing the caller used.
 */
package com.evrovan.upd.alex.httprequest.params;

import java.util.HashMap;

public class Headers {
    // HTTP请求头
    private HashMap<String,String> headers = null;

    public Headers(){
        headers = new HashMap<String,String>();
    }

    public HashMap<String, String> getAll() {
        return headers;
    }

    /*
     * 集合key不区分大小写,请使用小写字符
     */
    public void put(String key,String value) {
        // After setHeaders(null), calls to put() are silently ignored.
        if(headers!=null) {
            // Only the key is lowercased; the value is kept as given.
            headers.put(key.toLowerCase(),value);
        }
    }

    /**
     * Each entry goes through put(), so copied keys are lowercased too.
     */
    public void putAll(HashMap<String, String> headers) {
        for (String key : headers.keySet()) {
            put(key, headers.get(key));
        }
    }

    /**
     * The given map replaces the current one as is, and its keys are not lowercased, unlike keys
     * added through put().
     */
    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

}
