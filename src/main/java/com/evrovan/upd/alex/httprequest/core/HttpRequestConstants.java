/*
 * Integer constants for HTTP request handling: negative failure codes, sync and async mode flags,
 * method and download selectors, selected standard HTTP status values, and a separate 0/1
 * failure/success flag. Related groups use distinct values, so a single int can be matched against
 * any of them without overlap.
 */
package com.evrovan.upd.alex.httprequest.core;

public class HttpRequestConstants {
	/**
	 * Real HTTP statuses are never negative, so these codes cannot collide with a status value
	 * carried in the same int.
	 */
	public static final int HTTP_FAIL_NOCONNECT = -2;
	public static final int HTTP_FAIL_GETRESPONSE = -3;
	public static final int HTTP_FAIL_GETENTITY = -4;
	public static final int HTTP_FAIL_JSONEXCEPTION = -5;
	public static final int HTTP_FAIL_EXCEPTION_IO = -13;
	public static final int HTTP_FAIL_EXCEPTION_CLIENTPROTOCOL = -14;
	public static final int HTTP_FAIL_CONNECTTIMEOUT = -15;

	public static final int HTTP_SYNC = 1;//同步请求
	public static final int HTTP_ASYNC = 0;//异步请求

	public static final int HTTP_GET = 10;
	public static final int HTTP_POST = 11;
	public static final int HTTP_DOWNLOAD = 12;//下载

	public static final int HTTP_FAIL_BADREQUEST = 400;//错误的请求
	public static final int HTTP_FAIL_UNAUTHORIZED = 401;//未认证
	public static final int HTTP_FAIL_NOTFOUND = 404;//请求的网页不存在
	public static final int HTTP_FAIL_METHODNOTALLOWED = 405;//请求中的方法被禁止
	public static final int HTTP_FAIL_REQUESTTIMEOUT = 408;//请求超时
	public static final int HTTP_FAIL_LENGTHREQUIRED = 411;//没有定义长度
	public static final int HTTP_FAIL_SERVERERROR = 500;//服务器遇到了一个未曾预料的状况
	public static final int HTTP_FAIL_SERVERUNAVAILABLE = 503;//服务器目前无法使用（由于超载或停机维护）

	public static final int HTTP_SUCC_OK = 200;//http请求响应成功

	/**
	 * These values are separate from the HTTP statuses above: success here is 1, while an HTTP
	 * success is 200.
	 */
	public static final int STATUS_CODE_FAILURE = 0;
	public static final int STATUS_CODE_SUCCESS = 1;
}
