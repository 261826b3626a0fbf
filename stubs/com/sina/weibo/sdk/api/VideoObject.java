package com.sina.weibo.sdk.api;

/** Stand-in for the old Weibo SDK (a sign-in and share service, not rebuilt): a shared video. */
public class VideoObject extends BaseMediaObject {

    public String dataUrl;
    public String dataHdUrl;
    public int duration;
    public String defaultText;
}
