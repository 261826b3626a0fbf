package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the old WeChat SDK (a sign-in and share service, not rebuilt): shared text. */
public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;
}
