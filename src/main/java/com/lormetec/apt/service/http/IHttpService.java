package com.lormetec.apt.service.http;

import android.os.Bundle;

import com.lormetec.apt.service.IBaseService;

import java.util.Map;

/**
 * 网络请求接口
 */
public interface IHttpService extends IBaseService {
    /**
     * Services are registered in TService under the name "IHttpService".
     */
    String TAG = "IHttpService";

    /**
     * 异步网络请求
     * @param threadMode 回调所在线程
     * @param url 请求url
     * @param method 请求方式，{@link Method}
     * @param params 请求参数
     * @param headManagerKey 指定自己的HeadManager，可以由子类指定，用于特殊需求
     * @param headers 请求头
     * @param reqListener 请求回调
     * @param errorListener 异常回调
     */
    void getInfo(CallbackThreadMode threadMode, String url, int method, Bundle params, String headManagerKey, Map<String, String> headers, Listener<String> reqListener, ErrorListener errorListener);

    /**
     * 同步网络请求
     * @param threadMode 回调所在线程
     * @param reqMethod 请求方式，{@link Method}
     * @param url 请求url
     * @param params 请求参数
     * @param reqListener 请求回调
     * @param errorListener 异常回调
     */
    void requestBytes(CallbackThreadMode threadMode, int reqMethod, String url, Bundle params, Listener<byte[]> reqListener, ErrorListener errorListener);

    /**
     * 同步下载文件
     * @param threadMode 回调所在线程
     * @param url 文件下载url
     * @param savePath 文件保存路径
     * @param saveFileName 文件存储名称
     * @param listener 请求回调
     * @param errorListener 异常回调
     */
    void downloadFileSync(CallbackThreadMode threadMode, String url, String savePath, String saveFileName, Listener<String> listener, ErrorListener errorListener);

    /**
     * 上报http响应数据时长
     * @param sign 备用字段，用于标识请求的唯一性
     * @param url 请求url
     */
    void sendPingback(String sign, String url);
}
