package com.evrovan.passportsdk.http;

import com.evrovan.passportsdk.util.Logger;

/**
 * What one passport request did: its address, times, the HTTP code and the passport's status, or
 * the error that ended it. Each piece goes to the log as it is known.
 */
public class RequestLogger {
    private static final String TAG = "PassportRequest";

    private String url;
    private long startTime;
    private long endTime;

    public void setUrl(String url) {
        this.url = url;
        Logger.d(TAG, "url=" + url);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setCostTime(long costTime) {
        Logger.d(TAG, url + " took " + costTime + " ms");
    }

    public void setErrorType(String errorType) {
        Logger.e(TAG, url + " failed: " + errorType);
    }

    public void setResponseCode(String code) {
        Logger.d(TAG, url + " answered HTTP " + code);
    }

    public void setStatus(String status) {
        Logger.d(TAG, url + " answered status " + status);
    }
}
