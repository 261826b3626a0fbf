/*
 * Callback that ignores every response, so requests created without a callback can still report
 * their results.
 */
package com.evrovan.udp.httprequest.core;

import com.evrovan.upd.alex.httprequest.core.HttpRequestCallback;

/**
 * http请求操作回调的空实现类
 */
public class HttpRequestCallbackImpl implements HttpRequestCallback {

    public HttpRequestCallbackImpl() {
        super();
    }

    @Override
    public void onResponse(int mHttpStatus, String mDataResult) {

    }

}
