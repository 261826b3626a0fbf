/*
 * Contract for the image loading service that draws results into a GifView. Its overloads add a
 * loading bitmap, a pause flag, a requested width and height, and a scale type. Other members
 * pause or cancel work, control thread pool release, and manage the memory and disk caches. It
 * extends IBaseService, so it is initialised and closed like other services and fetched from
 * TService by name.
 */
package com.lormetec.apt.service.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lormetec.apt.service.IBaseService;
import com.lormetec.apt.service.imageloader.view.GifView;

import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("PMD.CommentDefaultAccessModifier")
public interface IImageLoader extends IBaseService {
    String TAG = "IImageLoader";

    //外部公有的加载接口
    void loadImage(Object data, GifView GifView);

    void loadImage(Object data, GifView imageView, Bitmap loadingBitmap,boolean isMemory);

    /**
     * The pause flag is mutable, so the caller can change it after the call returns.
     */
    void loadImage(Object data, GifView imageView, AtomicBoolean isPaused);

    void loadImage(Object data, GifView imageView, int requestWidth, int requestHeight, AtomicBoolean isPause);
    void loadImage(Object data, GifView imageView, int requestWidth, int requestHeight, AtomicBoolean isPause, ImageView.ScaleType scaleType);
    void loadImage(Object data, GifView imageView, int requestWidth, int requestHeight, AtomicBoolean isPause, ImageView.ScaleType scaleType, Bitmap loadingBitmap);


    Drawable getLoadingDrawable();

    void setPauseWork(boolean pauseWork);

    /**
     * 设置线程池是否释放
     *
     * @param exitTasksEarly
     */
    void setExitTasksEarly(boolean exitTasksEarly);

    String getLocalPathFromDiskCache(String requestKey);

    /**
     * Cancels pending work for the given view.
     */
    void cancelLoadlWork(GifView imageView);

    /**
     * 根据request获取图片
     *
     * @param request
     * @param output
     * @return
     */
    boolean downloadUrlToStream(String request, OutputStream output);

    /**
     * 柔性清除缓存
     */
    void flushCache();

    /**
     * 关闭磁盘缓存
     */
    void closeCache();

    /**
     * 是否关闭了磁盘缓存
     *
     * @return
     */
    boolean isDiskCacheClosed();

    /**
     * 磁盘初始化是否完毕
     */
    boolean isDiskCacheStarting();

    /**
     * 清除内存缓存
     */
    void clearMemCache();
}
