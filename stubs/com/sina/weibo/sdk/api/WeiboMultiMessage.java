package com.sina.weibo.sdk.api;

/** Stand-in for the old Weibo SDK (a sign-in and share service, not rebuilt): what one share sends: text, an image and a media object, each optional. */
public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
