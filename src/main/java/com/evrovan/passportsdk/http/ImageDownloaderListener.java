package com.evrovan.passportsdk.http;

/**
 * Told the outcome of one ImageDownloader: the decoded Bitmap, or a failure with its message.
 */
public interface ImageDownloaderListener {
    void onSucc(Object result);

    void onFail(int errorCode, String errorMessage);
}
