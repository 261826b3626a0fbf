package com.evrovan.passportsdk.share.entity;

/** A share to QQ or Qzone. */
public class QQShareObject extends BaseShareObject {
    public String summary;
    public String targetUrl;
    public String imageUrl;
    public String audioUrl;
}
