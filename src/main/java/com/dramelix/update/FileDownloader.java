/*
 * Downloads a URL to a local file on a background thread, then notifies a callback on the thread
 * that asked for the download. downloadAsync wraps the callback in a ResultHandler and queues a
 * task on a single-thread executor, so downloads run one at a time in submission order. That task
 * calls downloadFile and then posts a Message whose obj is the image tag. The handler unpacks the
 * tag and calls onComplete on its Looper thread. downloadFile reports nothing back, so the
 * callback also fires after a failed download.
 */
package com.dramelix.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.dramelix.SmsHelper;
import com.dramelix.util.StoragePathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader {
    private LruCache<String, Bitmap> bitmapCache;
    private File cacheDir;
    private Hashtable<String, Integer> counts;
    private ExecutorService executor;

    /**
     * Casts each message's obj to String and passes it to the callback, on the Looper of the
     * thread that constructed the handler.
     */
    static class ResultHandler extends Handler {
        private FileDownloader.DownloadCallback callback;

        public ResultHandler(FileDownloader.DownloadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            this.callback.onComplete((String) msg.obj);
        }
    }

    public FileDownloader(Context context) {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // sizeOf measures entries in kilobytes using integer division: a bitmap 100 rows high with
        // 4000 row bytes counts as 400000 / 1024 = 390.
        this.bitmapCache = new LruCache<String, Bitmap>(maxMemory / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                return ((bitmap.getHeight() * bitmap.getRowBytes()) / 1024);
            }
        };
        this.counts = new Hashtable<String, Integer>();
        // There is one worker thread, so queued downloads never overlap and they finish in the
        // order they were submitted.
        this.executor = Executors.newSingleThreadExecutor();
        this.cacheDir = StoragePathUtil.getSubDirectory(context, "cache");
    }

    public void downloadAsync(final String url, final String imageTag, final String fileName, final DownloadCallback downloadCallback) {
        // The handler is built on the calling thread, so that thread must have a Looper, such as
        // the main thread; Handler's no-argument constructor throws otherwise.
        final ResultHandler handler = new ResultHandler(downloadCallback);
        this.executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // The target path is the base storage directory plus fileName, and any
                        // existing file with that name is replaced.
                        FileDownloader.this.downloadFile(url,
                                StoragePathUtil.getBaseDirectory(SmsHelper.getAppContext()) + File.separator + fileName);

                        // This message is sent whether or not the download succeeded, because
                        // downloadFile swallows its errors.
                        Message msg = new Message();
                        msg.obj = imageTag;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * Only an HTTP 200 response yields a stream. Any other status, or an IOException while
     * connecting, leaves inputStream null, so nothing is written and only the final close block
     * runs.
     */
    public void downloadFile(String urlStr, String path) {
        FileOutputStream fileOutputStream = null;
        URL url;
        HttpURLConnection conn;
        InputStream inputStream = null;
        File file = null;
        try {
            url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200) {
                inputStream = conn.getInputStream();
                file = new File(path);
                // The old file is removed so that createNewFile below starts an empty file in its
                // place.
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (IOException ignored) {
        }
        if (inputStream != null && file != null) {
            try {
                file.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int len = inputStream.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, len);
                    }
                    fileOutputStream = outputStream;
                } catch (IOException e) {
                    // If a read or write fails, both streams are closed and the method returns,
                    // and the bytes already written stay in the file.
                    fileOutputStream = outputStream;
                    e.printStackTrace();
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                    return;
                } catch (Throwable t) {
                    fileOutputStream = outputStream;
                    throw t;
                }
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                return;
            } catch (Throwable t) {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                throw t;
            }
        }
        // On the normal exit this closes whatever was opened; on the non-200 path both streams are
        // null and it does nothing.
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the imageTag passed to downloadAsync, not the file path.
     */
    public interface DownloadCallback {
        void onComplete(String imageTag);
    }
}
