package com.evrovan.upd.alex.httprequest.params;

import java.util.HashMap;

public class Headers {
    // HTTP请求头
    private HashMap<String,String> headers = null;

    public Headers(){
        headers = new HashMap<String,String>();
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /*
     * 集合key不区分大小写,请使用小写字符
     */
    public void addHeader(String key,String value) {
        // Only null after setHeaders(null); additions are then silently dropped.
        if(headers!=null) {
            // The value is lowercased too, not just the key.
            headers.put(key.toLowerCase(),value.toLowerCase());
        }
    }

    /** Adds every entry, keys in lower case, values as given (an entry of the same key is replaced). */
    public void putAll(java.util.Map<String, String> more) {
        if (headers != null && more != null) {
            for (java.util.Map.Entry<String, String> e : more.entrySet()) {
                headers.put(e.getKey().toLowerCase(), e.getValue());
            }
        }
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

}
