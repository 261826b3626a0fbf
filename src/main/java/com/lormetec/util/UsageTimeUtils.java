/*
 * Measures usage sessions with static wall-clock timestamps, where -1 means unset, and adds each
 * finished session's length to a long stored under "TGL_TOTAL_USE_TIME" through SpUtils on a
 * ThreadPoolUtils thread.
 */
package com.lormetec.util;

import android.content.Context;

public class UsageTimeUtils {
    private static long firstStartTime = -1;
    private static long lastStartTime = -1;
    private static long lastFinishTime = -1;

    public static void startTiming() {
        long currentTime = System.currentTimeMillis();
        Logger2.debug("UsageTimeUtils", Logger2.enabled ? "start time: " + currentTime : "");
        firstStartTime = firstStartTime < 0 ? currentTime : firstStartTime;
        lastStartTime = currentTime;
    }

    public static void finishTiming(final Context context) {
        long currentTime = System.currentTimeMillis();
        Logger2.debug("UsageTimeUtils", Logger2.enabled ? "finish time: " + currentTime : "");
        // A session ends when only one start came since the last reset, or when a second finish
        // follows with no new start. Example: starts at 100 and 150 and a finish at 200 only
        // record 200, then a finish at 300 saves 300 - 100 = 200 ms.
        if (lastStartTime == firstStartTime || lastStartTime < lastFinishTime) {
            saveUsageTime(context);
        } else {
            lastFinishTime = currentTime;
        }
    }

    private static void saveUsageTime(final Context context) {
        Logger2.debug("UsageTimeUtils", Logger2.enabled ? "finish last time: " + firstStartTime : "");
        if (firstStartTime >= 0) {
            final long totalTime = System.currentTimeMillis() - firstStartTime;
            // The fields are reset before the task runs, so the next start opens a new session.
            firstStartTime = -1;
            lastStartTime = -1;
            lastFinishTime = -1;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // A string literal is interned, so every task locks the same object and the
                    // read-add-write steps of concurrent saves cannot interleave.
                    synchronized ("TGL_TOTAL_USE_TIME") {
                        long sp_usage_time = (Long) SpUtils.getSharedPref(context, "TGL_TOTAL_USE_TIME", -1L);
                        Logger2.debug("UsageTimeUtils", Logger2.enabled ? "total time: " + sp_usage_time : "");
                        sp_usage_time += totalTime;
                        SpUtils.putSharedPref(context, "TGL_TOTAL_USE_TIME", sp_usage_time);
                    }
                }
            });
        }
    }
}
