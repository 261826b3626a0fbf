package com.evrovan.udp.httprequest.params;

import java.util.HashMap;

/** The headers of a request. */
public class HttpRequestHeaderParams {
    private HashMap<String, String> mParams = new HashMap<String, String>();

    public void addHeaderParams(String name, String value) {
        mParams.put(name, value);
    }

    public HashMap<String, String> getmParams() {
        return mParams;
    }

    public void setmParams(HashMap<String, String> params) {
        mParams = params;
    }
}
