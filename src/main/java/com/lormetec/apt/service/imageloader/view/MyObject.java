/*
 * Wraps a decoded image file: the constructor picks a decoder by file size, and initWithBytesArray
 * then tries GIF movie, WebP, MP4 and plain bitmap decoding in that order, keeping the first
 * non-null result. The drawable and the decoder stay paired, since writing the image out hands the
 * decoder back to the drawable, and releaseDecoderContent frees the decoder's content separately.
 */
package com.lormetec.apt.service.imageloader.view;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.lormetec.webp.WebpChecker;
import com.lormetec.apt.service.imageloader.drawable.IDrawable;
import com.lormetec.apt.service.imageloader.view.decode.IDecodeDrawable;
import com.lormetec.apt.service.imageloader.view.decode.IODecoderDrawable;
import com.lormetec.apt.service.imageloader.view.decode.NIODecoderDrawable;
import com.lormetec.util.BitmapUtils;
import com.lormetec.util.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyObject {
    private static final String TAG  = "MyObject";
    private IDrawable drawable;
    private IDecodeDrawable iDecodeDrawable;
    private static volatile long decodeTime = 0;

    /**
     * Files under 10 MiB (10,485,760 bytes) use the NIO decoder; larger files and a null file use
     * the stream decoder.
     */
    private static final int MAX_NIO_SIZE  = 10*1024*1024;

    public MyObject(File file) {
        if (file != null && file.length() < MAX_NIO_SIZE) {
            iDecodeDrawable = new NIODecoderDrawable();
        } else {
            iDecodeDrawable = new IODecoderDrawable();
        }
    }

    private void setDrawable(IDrawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable != null ? (Drawable) drawable : null;
    }

    public void writeToOutStream(OutputStream os) throws IOException {
        if(drawable != null) {
            drawable.writeToOutputStream(iDecodeDrawable, os);
        }
    }
    
    public int getSize(){
    	return drawable!=null ? drawable.getSize() : 0;
    }

    public void releaseDecoderContent() {
        if (iDecodeDrawable != null) {
            iDecodeDrawable.releaseContent();
        }
    }

    public boolean isValid() {
        return drawable != null && drawable.isValid();
    }

    public void initWithBytesArray(InputStream is, final int desiredWidth, final int desiredHeight, String path)  throws IOException {
        IDrawable drawable=null;
        Logger2.log(TAG, Logger2.enabled ? "initWithBytesArray path = "+path : "");
        long now = SystemClock.uptimeMillis();
        // Stream checks only decide whether the GIF and MP4 decoders are tried, and decoding
        // itself reads from path; WebP is tried for every input not yet decoded whenever
        // WebpChecker reports support.
        if (BitmapUtils.isGifStream(is)) {
            drawable = iDecodeDrawable.decodeMovieDrawable(path);
        }
        if (drawable == null && WebpChecker.isWebpSupported()) {
                drawable = iDecodeDrawable.decodeWebpDrawable(path);
        }
        if (drawable == null && BitmapUtils.isFtypStream(is)) {
                drawable = iDecodeDrawable.decodeMp4Drawable(path);
        }
        if (drawable == null) {
            // The bitmap decoder is the last fallback and is the only one given the desired width
            // and height.
            drawable = iDecodeDrawable.decodeBitmapDrawable(desiredWidth, desiredHeight, path);
        }

        Logger2.log("MyObject_", Logger2.enabled ? "thread = " + Thread.currentThread().getId() + ", decode time 3 = " + (SystemClock.uptimeMillis() - now) + ", path = " + path : "");
        // Total decode time across all instances is added up only while logging is enabled;
        // otherwise the sum is left untouched.
        long costtime = Logger2.enabled ? decodeTime += (SystemClock.uptimeMillis() - now) : 0;
        Logger2.log("MyObject_", Logger2.enabled ? "ALLTIME = "+costtime : "");
        setDrawable(drawable);
    }
}
