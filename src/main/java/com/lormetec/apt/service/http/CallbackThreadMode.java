package com.lormetec.apt.service.http;

/**
 * 网络请求回调所在线程
 */
public enum CallbackThreadMode {
    /**
     * 主线程
     */
    MAIN,
    /**
     * 后台线程
     */
    BACKGROUND,
}
