/*
 * Integer codes shared by the request classes: request modes, request methods, standard HTTP
 * statuses written in hex, and negative codes for local failures.
 */
package com.evrovan.udp.httprequest.core;

public class HttpRequestConstants {
	
	/**
	 * These values, 1 and 0, are the same as HTTP_SYNC and HTTP_ASYNC, so codes are distinct only
	 * within their own group.
	 */
	public static final int STATUS_CODE_SUCCESS = 0X1;
	
	public static final int STATUS_CODE_FAILURE = 0X0;
	
	/** 异步请求，回调取到的值 */
	public static final int HTTP_ASYNC = 0X0;

	/** 同步请求 */
	public static final int HTTP_SYNC = 0X1;
	
	/** GET请求方式 */
	public static final int HTTP_GET = 0XA;
	/** POST请求方式 */
	public static final int HTTP_POST = 0XB;
	
	/** 下载请求方式 */
	public static final int HTTP_DOWNLOAD = 0XC;
	
	/** 服务器请求成功 */
	public static final int HTTP_SUCC_OK = 0XC8;
	/**
	 * The hex values are standard statuses: 0X190 is 400, 0X191 is 401, 0X194 is 404, 0X195 is
	 * 405, 0X198 is 408, 0X19b is 411, 0X1f4 is 500 and 0X1f7 is 503.
	 */
	public static final int HTTP_FAIL_BADREQUEST = 0X190;
	public static final int HTTP_FAIL_UNAUTHORIZED = 0X191;
	public static final int HTTP_FAIL_METHODNOTALLOWED = 0X195;
	public static final int HTTP_FAIL_NOTFOUND = 0X194;
	public static final int HTTP_FAIL_REQUESTTIMEOUT = 0X198;
	public static final int HTTP_FAIL_LENGTHREQUIRED = 0X19b;
	public static final int HTTP_FAIL_SERVERERROR = 0X1f4;
	public static final int HTTP_FAIL_SERVERUNAVAILABLE = 0X1f7;


	/** 异常 */
	public static final int HTTP_FAIL_NOCONNECT = -0X2;// 没有网络连接
	/**
	 * Negative values keep these codes apart from real HTTP statuses. OkHttpRequest itself reports
	 * transport failures as -1, which is none of these codes.
	 */
	public static final int HTTP_FAIL_GETRESPONSE = -0X3;// 获取响应数据失败
	public static final int HTTP_FAIL_GETENTITY = -0X4;// 获取响应数据实体失败
	public static final int HTTP_FAIL_JSONEXCEPTION = -0X5;// json数据解析失败
	public static final int HTTP_FAIL_EXCEPTION_CLIENTPROTOCOL = -0XE;// 客户端协议异常
	public static final int HTTP_FAIL_EXCEPTION_IO = -0XD;// IO异常
	public static final int HTTP_FAIL_CONNECTTIMEOUT = -0XF;// 连接超时

}
