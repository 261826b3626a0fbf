package com.sina.weibo.sdk.api;

/** Stand-in for the old Weibo SDK (a sign-in and share service, not rebuilt): shared text. */
public class TextObject extends BaseMediaObject {

    public String text;
}
