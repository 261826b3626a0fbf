package com.lormetec.apt.service.http;

/**
 * Mutable static flags, read at request time by whoever checks them.
 */
public class HttpConstants {
    //是否开启pb的加密
    public static boolean PB_JIAMIQIANG = true;
    //是否开启http请求的加密
    public static boolean INTERFACE_JIAMIQIANG = true;
}
