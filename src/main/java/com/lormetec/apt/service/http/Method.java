/*
 * Integer request method codes passed to IHttpService; -1 leaves GET or POST undecided.
 */
package com.lormetec.apt.service.http;

/**
 * HTTP请求方式
 *
 */
public interface Method {
    int DEPRECATED_GET_OR_POST = -1;
    int GET = 0;
    int POST = 1;
    int PUT = 2;
    int DELETE = 3;
    int HEAD = 4;
    int OPTIONS = 5;
    int TRACE = 6;
    int PATCH = 7;
}
