/*
 * Installs itself as the default handler for uncaught exceptions on every thread, writes each
 * crash's stack text to the native log and the upload log, then hands the exception to whichever
 * default handler was set before. getInstance keeps one shared instance built from the first
 * context passed, and nothing is caught until init runs.
 */
package com.evrovan.udp.push.exception;

import android.content.Context;

import com.evrovan.udp.push.util.LogUtil;

/**
 * 未捕获的异常处理类
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Context mContext;
    private static ExceptionHandler mHandler;
    private boolean mInited = false;
    /**
     * Captured in init; the check there keeps it from ever pointing back at this instance, so
     * calling init twice cannot make the chain call itself.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private ExceptionHandler(Context context) {
        mContext = context;
    }

    public static ExceptionHandler getInstance(Context context) {
        if (mHandler == null) {
            mHandler = new ExceptionHandler(context);
        }
        return mHandler;
    }

    public void init() {
        mInited = true ;
        // Replaces any previously installed default handler, which is chained to afterwards.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public boolean isInited(){
        return  mInited ;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String exceptionInfo = LogUtil.getExceptionInfo(ex);
        if (mContext != null) {
            // 写入日志
            LogUtil.logNative(mContext, "UncaughtException---" + exceptionInfo);
            LogUtil.writeUpLoadlog(mContext, "UncaughtException---" + exceptionInfo);
        }
        // If no default handler existed before init, logging is the last thing done for the crash.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
