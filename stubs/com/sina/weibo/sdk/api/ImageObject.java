package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Stand-in for the old Weibo SDK (a sign-in and share service, not rebuilt): a shared image, given as a bitmap or a file path. */
public class ImageObject extends BaseMediaObject {

    public byte[] imageData;
    public String imagePath;

    public final void setImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}
