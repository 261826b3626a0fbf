package com.evrovan.passportsdk.share.entity;

import android.graphics.Bitmap;

/** A share to Weibo: text, an image, or a web page, music or video with its thumbnail. */
public class WeiboShareObject extends BaseShareObject {
    public String text;
    public String description;
    public Bitmap imageBmp;
    public String imagePath;
    public Bitmap thumbBmp;
    public String webpageUrl;
    public String musicUrl;
    public String videoUrl;
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
    public String defaultText;
}
