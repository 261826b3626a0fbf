package com.lormetec.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.lormetec.apt.service.imageloader.IImageLoader;
import com.lormetec.apt.service.imageloader.drawable.IDrawable;
import com.lormetec.apt.service.imageloader.view.GifView;
import com.lormetec.apt.service.imageloader.view.MyObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The image loader TService holds under "IImageLoader": loads a picture (a file, a path or an
 * http(s) url, which is downloaded once into the disk cache) on a pool thread, decodes it as GIF,
 * WebP or bitmap (MyObject) and shows it in its GifView, unless the view was given another picture
 * meanwhile. Decoded pictures are kept in a memory cache sized to an eighth of the heap. Loads wait
 * while work is paused (scrolling) and are dropped once tasks are told to exit early.
 */
public class ImageLoaderService implements IImageLoader {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<GifView, String> requests = new WeakHashMap<GifView, String>();
    private final Object pauseLock = new Object();
    private boolean pauseWork;
    private volatile boolean exitTasksEarly;
    private volatile boolean diskClosed;
    private ExecutorService pool;
    private File diskDir;
    private LruCache<String, Drawable> memory;

    @Override
    public void initService(Context context) {
        diskDir = new File(context.getCacheDir(), "images");
        diskDir.mkdirs();
        pool = Executors.newFixedThreadPool(3);
        memory = new LruCache<String, Drawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Drawable value) {
                return value instanceof IDrawable ? Math.max(1, ((IDrawable) value).getSize()) : 1;
            }
        };
    }

    @Override
    public void close() {
        if (pool != null) {
            pool.shutdownNow();
        }
        clearMemCache();
    }

    @Override
    public void loadImage(Object data, GifView view) {
        loadImage(data, view, 0, 0, null, null, null, true);
    }

    @Override
    public void loadImage(Object data, GifView view, Bitmap loadingBitmap, boolean isMemory) {
        loadImage(data, view, 0, 0, null, null, loadingBitmap, isMemory);
    }

    @Override
    public void loadImage(Object data, GifView view, AtomicBoolean isPaused) {
        loadImage(data, view, 0, 0, isPaused, null, null, true);
    }

    @Override
    public void loadImage(Object data, GifView view, int requestWidth, int requestHeight, AtomicBoolean isPause) {
        loadImage(data, view, requestWidth, requestHeight, isPause, null, null, true);
    }

    @Override
    public void loadImage(Object data, GifView view, int requestWidth, int requestHeight, AtomicBoolean isPause, ImageView.ScaleType scaleType) {
        loadImage(data, view, requestWidth, requestHeight, isPause, scaleType, null, true);
    }

    @Override
    public void loadImage(Object data, GifView view, int requestWidth, int requestHeight, AtomicBoolean isPause, ImageView.ScaleType scaleType, Bitmap loadingBitmap) {
        loadImage(data, view, requestWidth, requestHeight, isPause, scaleType, loadingBitmap, true);
    }

    private void loadImage(Object data, final GifView view, final int width, final int height, final AtomicBoolean isPause,
                           final ImageView.ScaleType scaleType, Bitmap loadingBitmap, final boolean isMemory) {
        if (data == null || view == null) {
            return;
        }
        final String key = String.valueOf(data);
        if (scaleType != null) {
            view.setScaleType(scaleType);
        }
        Drawable cached = memory.get(key);
        if (cached != null) {
            synchronized (requests) {
                requests.remove(view);
            }
            view.setImageDrawable(cached);
            return;
        }
        synchronized (requests) {
            requests.put(view, key);
        }
        view.setImageDrawable(loadingBitmap != null ? new BitmapDrawable(view.getResources(), loadingBitmap) : getLoadingDrawable());
        final Object source = data;
        pool.execute(new Runnable() {
            @Override
            public void run() {
                waitWhilePaused(isPause);
                if (exitTasksEarly || !key.equals(requestOf(view))) {
                    return;
                }
                final Drawable drawable = decode(source, key, width, height);
                if (drawable == null) {
                    return;
                }
                if (isMemory) {
                    memory.put(key, drawable);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (requests) {
                            if (!key.equals(requests.get(view))) {
                                return;
                            }
                            requests.remove(view);
                        }
                        view.setImageDrawable(drawable);
                    }
                });
            }
        });
    }

    private String requestOf(GifView view) {
        synchronized (requests) {
            return requests.get(view);
        }
    }

    private void waitWhilePaused(AtomicBoolean isPause) {
        synchronized (pauseLock) {
            while ((pauseWork || (isPause != null && isPause.get())) && !exitTasksEarly) {
                try {
                    pauseLock.wait(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private Drawable decode(Object data, String key, int width, int height) {
        File file;
        if (data instanceof File) {
            file = (File) data;
        } else if (key.startsWith("http://") || key.startsWith("https://")) {
            file = diskFile(key);
            if (!file.isFile()) {
                File temp = new File(file.getPath() + ".tmp");
                try {
                    OutputStream out = new FileOutputStream(temp);
                    boolean done = downloadUrlToStream(key, out);
                    out.close();
                    if (!done || diskClosed || !temp.renameTo(file)) {
                        temp.delete();
                        return null;
                    }
                } catch (IOException e) {
                    temp.delete();
                    return null;
                }
            }
        } else {
            file = new File(key);
        }
        if (!file.isFile()) {
            return null;
        }
        MyObject object = new MyObject(file);
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                object.initWithBytesArray(in, width, height, file.getAbsolutePath());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        return object.getDrawable();
    }

    private File diskFile(String key) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return new File(diskDir, hex.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Drawable getLoadingDrawable() {
        return new ColorDrawable(0xffeeeeee);
    }

    @Override
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            pauseLock.notifyAll();
        }
    }

    @Override
    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        setPauseWork(false);
    }

    @Override
    public String getLocalPathFromDiskCache(String requestKey) {
        File file = diskFile(requestKey);
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    @Override
    public void cancelLoadlWork(GifView view) {
        synchronized (requests) {
            requests.remove(view);
        }
    }

    @Override
    public boolean downloadUrlToStream(String request, OutputStream output) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                output.write(buffer, 0, n);
            }
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Downloads are written to their files as they come, so nothing waits to be flushed. */
    @Override
    public void flushCache() {
    }

    /** No more downloads are kept once the disk cache is closed. */
    @Override
    public void closeCache() {
        diskClosed = true;
    }

    @Override
    public boolean isDiskCacheClosed() {
        return diskClosed;
    }

    /** The cache folder is ready when the service starts. */
    @Override
    public boolean isDiskCacheStarting() {
        return false;
    }

    @Override
    public void clearMemCache() {
        if (memory != null) {
            memory.evictAll();
        }
    }
}
