/*
 * Receives the exception when an IHttpService request fails.
 */
package com.lormetec.apt.service.http;

/**
 * http异常回调
 */
public interface ErrorListener {
    void onErrorResponse(Exception e);
}
