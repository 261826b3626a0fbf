package com.sina.weibo.sdk.api;

/** Stand-in for the old Weibo SDK (a sign-in and share service, not rebuilt): a shared web page (its address is actionUrl). */
public class WebpageObject extends BaseMediaObject {
}
