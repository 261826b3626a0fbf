/*
 * Keeps one looper thread per caller-supplied key so work posted for that key runs one task at a
 * time on its own background thread. startHandlerThread creates the thread and registers its
 * Handler in a shared concurrent map, post and postDelayed look the Handler up by key and queue
 * runnables, removeCallbacks cancels them, and quitHandlerThread stops the looper and drops the
 * entry. Posting before start or after quit does nothing, so a key must be started first. Each key
 * object also serves as the lock for its own start and quit.
 */
package com.lormetec.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class HandlerThreadPool {

    /**
     * Holds the looper, thread and handler of one key; quit clears all three.
     */
    private static class ThreadHolder {
        private Looper looper;
        private Thread thread;
        private Handler handler;
    }

    /**
     * The map matches keys by equals and hashCode, while start and quit lock on the passed object
     * itself.
     */
    private static ConcurrentHashMap<Object, ThreadHolder> handlerMap = new ConcurrentHashMap<Object, ThreadHolder>();

    /**
     * 线程计数器
     */
    private static volatile int threadCount = 0;

    public static void startHandlerThread(Object handlerObjHashCode) {
        if (handlerObjHashCode == null) {
            return;
        }

        // A key that already has an entry is left alone, so a second start keeps the first thread.
        ThreadHolder holder = handlerMap.get(handlerObjHashCode);
        if (holder != null) {
            return;
        }

        synchronized (handlerObjHashCode) {
            final ThreadHolder fkTmp = new ThreadHolder();
            // The handler is set only once the new thread runs, so start waits for it before
            // the holder is published.
            final CountDownLatch ready = new CountDownLatch(1);
            // Threads are named "Handle #n" from one counter shared by all keys.
            fkTmp.thread = new Thread("Handle #" + threadCount++) {
                @Override
                public void run() {
                    Looper.prepare();
                    fkTmp.looper = Looper.myLooper();
                    fkTmp.handler = new Handler(fkTmp.looper);
                    ready.countDown();
                    Logger2.info("HandleThreadPool",Logger2.debugEnabled ? "begin to loog" : "");
                    // Blocks until quitHandlerThread quits this looper; the end message is logged
                    // only after that.
                    Looper.loop();
                    Logger2.info("HandleThreadPool", Logger2.debugEnabled ? "end to loog" : "");
                }
            };
            fkTmp.thread.setPriority(Thread.MAX_PRIORITY);
            fkTmp.thread.start();
            try {
                ready.await();
            } catch (InterruptedException ex) {
                // If the caller is interrupted while waiting, the interrupt flag is restored and
                // the holder is still stored; until the thread sets its handler, posts for the key
                // are skipped by the null check in postDelayed.
                Thread.currentThread().interrupt();
            }
            // quitHandlerThread removes the entry, so after a quit the key can be started again.
            handlerMap.put(handlerObjHashCode, fkTmp);
        }

    }

    public static void quitHandlerThread(Object handlerObjHashCode) {
        if (handlerObjHashCode == null) {
            return;
        }
        ThreadHolder holder = handlerMap.get(handlerObjHashCode);
        if (holder == null) {
            return;
        }
        synchronized (handlerObjHashCode) {
            if (holder != null) {
                try {
                    if (holder.looper != null) {
                        // Quitting drops messages still queued instead of running them, so pending
                        // runnables for this key are lost.
                        holder.looper.quit();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                holder.looper = null;
                holder.thread = null;

                if (holder.handler != null) {
                    holder.handler.removeCallbacksAndMessages(null);
                }
                holder.handler = null;
                // The two-argument remove deletes the entry only while it still maps to this
                // holder.
                handlerMap.remove(handlerObjHashCode, holder);
            }
        }
    }

    /**
     * Returns silently when the key was never started or has been quit, so the runnable is simply
     * not scheduled; the delay is counted from this call on the uptime clock.
     */
    public static void postDelayed(Object handlerObjHashCode, Runnable r, int delayMillis) {
        if (handlerObjHashCode == null || r == null) {
            return;
        }

        ThreadHolder holder = handlerMap.get(handlerObjHashCode);
        if (holder == null) {
            return;
        }

        Handler handler = holder.handler;
        if (handler != null) {
            Logger2.info("HandleThreadPool", Logger2.debugEnabled ? "execute DELAY RUNNABLE" :"");
            handler.postDelayed(r, delayMillis);
        }
    }

    public static void post(Object handlerObjHashCode, Runnable r) {
        postDelayed(handlerObjHashCode, r, 0);
    }

    public static void removeCallbacks(Object handlerObjHashCode, Runnable r) {
        if (handlerObjHashCode == null || r == null) {
            return;
        }

        ThreadHolder holder = handlerMap.get(handlerObjHashCode);
        if (holder == null) {
            return;
        }

        Handler handler = holder.handler;
        if (handler != null) {
            // Removes only pending posts of r for this key; a run already in progress continues.
            handler.removeCallbacks(r);
        }
    }
}
