package com.velberen.queue;

import java.io.Serializable;
import java.util.Map;

/**
 * Data and headers returned by the network for a {@link Request}.
 * 网络请求返回的数据和头数据
 */
public class NetworkResponse implements Serializable {
    /**
     * Creates a new network response.
     *
     * @param statusCode  the HTTP status code 服务器返回的状态码
     * @param data        Response body 响应体
     * @param headers     Headers returned with this response, or null for none 返回信息
     * @param notModified True if the server returned a 304
     */
    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified, long networkTimeMs) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.notModified = notModified;
        this.networkTimeMs = networkTimeMs;
    }

    public final int statusCode;

    /**
     * Not final, unlike the other fields, so NetworkDispatcher can swap in the decrypted body
     * before parsing.
     */
    public byte[] data;

    public final Map<String, String> headers;

    /**
     * True for a 304. NetworkDispatcher then drops the response if one was already delivered for
     * the request.
     */
    public final boolean notModified;

    /**
     * Network roundtrip time in milliseconds.
     */
    public final long networkTimeMs;

}
