package com.lormetec.apt.service.http;

import java.util.Map;

/**
 * http请求成功回调
 */
public interface Listener<T> {
    /**
     * @param response           返回数据
     * @param mNetResponseHeaders 返回头部参数
     */
    void onResponse(T response, Map<String, String> mNetResponseHeaders);
}
