package com.sina.weibo.sdk.api;

/** Stand-in for the old Weibo SDK (a sign-in and share service, not rebuilt): shared music. */
public class MusicObject extends BaseMediaObject {

    public String dataUrl;
    public String dataHdUrl;
    public int duration;
    public String defaultText;
}
