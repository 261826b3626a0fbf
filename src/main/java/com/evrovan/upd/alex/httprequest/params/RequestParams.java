/*
 * Holds query parameters, a request config and an optional body entity for a request, and turns
 * the parameters into a query string appended to a URL. buildUrl() reads the current map, so
 * parameters merged in by putAll() or a map swapped in by setParams() appear in the next URL
 * built.
 */
package com.evrovan.upd.alex.httprequest.params;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpEntity;

public class RequestParams {
    // 默认false
    private boolean enabled = false;
    private RequestConfig config;
    private HashMap<String,String> params;
    private HttpEntity entity;

    public RequestParams() {
        config = new RequestConfig();
        params = new HashMap<String,String>();
    }

    /*
     * 第一个参数不需要&
     */
    public String buildUrl(String url) {
        // 不需要拼接
        if(params.isEmpty()) {
            return url;
        }
        // Example: url x with params {a:"1 2", b:""} gives x?a=1+2. b is skipped for its empty
        // value, and URLEncoder turns the space into a plus.
        url += "?";
        // first tracks whether any pair has been written yet, not whether this is the first key,
        // so a skipped empty value never leaves a leading '&'.
        boolean first = true;
        // HashMap iteration order is unspecified, so the order of pairs in the result is not
        // fixed.
        for(String key:params.keySet()) {
            String value = params.get(key);
            if(first) {
                if(value==null || value.equals("")) {
                    continue;
                }
                url += key+"="+ URLEncoder.encode(value);
                first = false;
            }else {
                if(value==null || value.equals("")) {
                    continue;
                }
                url += "&"+key+"="+ URLEncoder.encode(value);
            }
        }
        return url;
    }

    public void putAll(HashMap<String, String> params) {
        // Entries are merged into the existing map, and an equal key overwrites the earlier value.
        this.params.putAll(params);
    }

    public boolean hasEntity() {
        return entity != null;
    }

    public HttpEntity getEntity() {
        return entity;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public RequestConfig getConfig() {
        return config;
    }

    public HashMap<String, String> getParams() {
        return params;
    }
}
