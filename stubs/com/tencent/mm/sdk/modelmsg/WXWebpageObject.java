package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the old WeChat SDK (a sign-in and share service, not rebuilt): a shared web page. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
