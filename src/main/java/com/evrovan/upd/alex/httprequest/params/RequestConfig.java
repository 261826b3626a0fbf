package com.evrovan.upd.alex.httprequest.params;

/**
 * The settings object each RequestParams creates and hands out through getConfig(); nothing in the
 * tree reads a setting from it yet, so it holds none.
 */
public class RequestConfig {
}
