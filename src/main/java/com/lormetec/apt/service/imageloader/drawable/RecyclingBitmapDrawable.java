/*
 * Wraps a Bitmap in a drawable that counts how many caches and how many views hold it. It recycles
 * the bitmap once both counts are at or below zero, but only after the bitmap has been shown at
 * least once. Each counter change happens under the object's lock and is followed by checkState,
 * which calls free when those conditions hold. It also reports the bitmap's allocated byte size,
 * whether the bitmap is still usable, and can write it out as PNG.
 */
package com.lormetec.apt.service.imageloader.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.lormetec.apt.service.imageloader.view.decode.IDecodeDrawable;
import com.lormetec.util.BitmapUtils;
import com.lormetec.util.DeviceCompat;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 引用计数
 * 统一管理内存释放
 */
public class RecyclingBitmapDrawable extends BitmapDrawable implements IDrawable {


    private static final String TAG = "RecyclingBitmapDrawable";

    /**
     * Bitmap 缓存被引用的次数
     */
    private int mCacheRefCount = 0;
    /**
     * Bitmap view层显示的次数
     */
    private int mDisplayRefCount = 0;
    /**
     * 是否已经显示过，只有显示过的Bitmap才会在引用计数归零时被回收
     */
    private boolean mHasBeenDisplayed;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public RecyclingBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    @Override
    public void setHasBeenDisplayed(boolean hasBeenDisplayed) {
        // This runs outside any lock, and setting true alone can recycle the bitmap if both counts
        // are already zero, for example when it was never cached.
        this.mHasBeenDisplayed = hasBeenDisplayed;
        checkState();
    }

    @Override
    public void setIsDisplayed(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                mDisplayRefCount++;
                // Showing the bitmap even once arms recycling for later releases.
                mHasBeenDisplayed = true;
            } else {
                // The count is not clamped, so an unmatched false drives it below zero, and
                // checkState treats that the same as zero.
                mDisplayRefCount--;
            }
        }
        // checkState takes the same lock again, so it sees the updated counts.
        checkState();
    }

    /**
     * 引用计数变化，设置Bitmap是否被缓存引用
     */
    @Override
    public void setIsCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                mCacheRefCount++;
            } else {
                mCacheRefCount--;
            }
        }
        checkState();
    }

    /**
     * 回收
     */
    @Override
    public synchronized void checkState() {
        // Example: cached once and shown once gives counts of 1 and 1. After setIsDisplayed(false)
        // and setIsCached(false) both are 0, and the flag set by showing lets the bitmap be
        // recycled. A bitmap cached and then uncached but never shown is kept.
        if (mCacheRefCount <= 0 && mDisplayRefCount <= 0 && mHasBeenDisplayed) {
            free();
        }
    }


    /**
     * 图片是否有效
     */
    @Override
    public boolean isValid() {
        Bitmap bitmap = getBitmap();
        return !BitmapUtils.isBitmapGone(bitmap);
    }

    @Override
    public int getSize() {

        Bitmap bitmap = getBitmap();
        int allocatedSize = 0;
        if (null != bitmap) {
            // Uses the most exact size call the device supports: allocated bytes, then byte count,
            // then row bytes times height.
            if (DeviceCompat.hasAllocationByteCount()) {
                allocatedSize = bitmap.getAllocationByteCount();
            } else if (DeviceCompat.supportsByteCount()) {
                allocatedSize = bitmap.getByteCount();
            } else {
                allocatedSize = bitmap.getRowBytes() * bitmap.getHeight();
            }
        }
        return allocatedSize;
    }

    @Override
    public void writeToOutputStream(IDecodeDrawable decodeDrawable, OutputStream os) throws IOException {
        if (getBitmap() != null) {
            // PNG is lossless, so Bitmap.compress ignores the quality of 100. Nothing is written
            // when there is no bitmap.
            getBitmap().compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void free() {
        Bitmap bit = getBitmap();
        // Skipping an already recycled bitmap keeps repeated checkState calls after release
        // harmless.
        if (bit != null && !bit.isRecycled()) {
            bit.recycle();
        }

    }
}
