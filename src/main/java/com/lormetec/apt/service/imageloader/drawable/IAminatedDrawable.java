/*
 * Base class for animated drawables whose frames advance on a background handler thread while the
 * views showing them are redrawn on the main thread. start posts an InvalidateRunnable through
 * HandlerThreadPool under this class. Each run calls updateView, which advances the frame through
 * the subclass's updateFrame and sends one main-thread message per live, unpaused, visible GifView
 * still showing this drawable. It then reschedules itself only if some view qualified. Views join
 * through initView and are held weakly, and cache and display reference counts decide when free is
 * called.
 */
package com.lormetec.apt.service.imageloader.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.lormetec.apt.service.imageloader.view.GifView;
import com.lormetec.util.HandlerThreadPool;
import com.lormetec.util.Logger2;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("PMD.CommentDefaultAccessModifier")
public abstract class IAminatedDrawable extends Drawable implements IDrawable , Animatable {
    private static final String TAG = "IAminatedDrawable";

    /**
     * Also the minimum tick interval, so views are invalidated at most about 20 times per second.
     */
    private static final int DEFAULT_DELAY_TIME = 50;

    protected InvalidateRunnable invalidateRunable;
    /**
     * Keyed by view hashCode and held weakly so a dropped view can be collected; ConcurrentHashMap
     * lets updateView remove entries while iterating its key set.
     */
    private Map<Integer, WeakReference<GifView>> mViewMap = new ConcurrentHashMap<>(4);
    private volatile boolean hasRunning = false;

    //播放的总倍速度
    private float mDelayRate = 1.0f;
    //单帧的间隔时间
    private int mFrameDelayTime = DEFAULT_DELAY_TIME;
    //抛消息的间隔时间
    private int mPostDelayTime = DEFAULT_DELAY_TIME;

    /**
     * One main-thread handler shared by all instances; volatile so the double-checked creation
     * below publishes it to other threads.
     */
    private static volatile Handler postInvalidateHandler;
    //播放是否是正向的

    private boolean mForwardPlay = true;

    private boolean mHasBeenDisplayed;

    /**
     * Cache and display counts are changed under this object's lock and checked together in
     * checkState.
     */
    private int mCacheRefCount = 0;

    private int mDisplayRefCount = 0;

    protected static void initializeDecodingThread() {
        // Double-checked creation: only the first caller builds the handler, later ones skip the
        // lock.
        if (postInvalidateHandler == null) {
            synchronized (MovieDrawable.class) {
                if (postInvalidateHandler == null) {
                    postInvalidateHandler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg != null) {
                                if (msg.obj instanceof WeakReference) {
                                    WeakReference weakReference = (WeakReference) msg.obj;
                                    // The view may have been collected between posting and
                                    // handling, so the reference is resolved again here.
                                    Object o = weakReference.get();
                                    if (o instanceof GifView) {
                                        ((GifView) o).invalidateView();
                                    }
                                }
                                msg.obj = null;
                            }
                        }
                    };
                }
            }
        }
        // Runs on every call, not only when the handler is first created.
        HandlerThreadPool.startHandlerThread(IAminatedDrawable.class);
    }

    public static void releaseHandler() {
        // After this, isRunning is false and updateView sends no invalidations, though ticks keep
        // being rescheduled while a view is unpaused and visible.
        if (postInvalidateHandler != null) {
            postInvalidateHandler = null;
        }
    }


    public int getWidth() {
        // Subclasses with real content override the size getters.
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    /**
     * 设置播放倍速
     *
     * @param rate
     */
    public void setDelayRate(float rate) {
        // Rates at or below zero become 1.0; a rate of 2.0 halves the tick interval.
        this.mDelayRate = rate <= 0 ? 1.0f : rate;
        updatePostDelayTime();
    }

    public final float getDelayRate() {
        return mDelayRate;
    }

    protected final void setFrameDelayTime(int frameDelayTime) {
        this.mFrameDelayTime = frameDelayTime;
        updatePostDelayTime();
    }

    /**
     * With a 100 ms frame delay, rate 2 gives 50 ms; rate 4 gives 25 ms, raised back to 50, so
     * speeds past the floor no longer shorten the tick.
     */
    private final void updatePostDelayTime() {
        if (mDelayRate > 0) {
            mPostDelayTime = (int) (mFrameDelayTime / mDelayRate);
        }
        if (mPostDelayTime < DEFAULT_DELAY_TIME) {
            mPostDelayTime = DEFAULT_DELAY_TIME;
        }
    }

    /**
     * 设置播放方向 true正方向
     *
     * @param direction
     */
    public final void setForwardPlay(boolean direction) {
        this.mForwardPlay = direction;
    }

    /**
     * 返回播放方向
     *
     * @return
     */
    public final boolean getForwardPlay() {
        return mForwardPlay;
    }

    /**
     * A view already held by a live reference is not added again. Every call, even with null,
     * resets speed to 1.0 and direction to forward for all views sharing this drawable.
     */
    public void initView(GifView GifView) {
        if (GifView != null) {
            WeakReference<GifView> reference = mViewMap.get(GifView.hashCode());
            //当两边任何一方为null说明引用失效了，重新添加进去
            if (reference == null || reference.get() == null) {
                WeakReference<GifView> GifViewWeakReference = new WeakReference<>(GifView);
                mViewMap.put(GifView.hashCode(), GifViewWeakReference);
            }
        }
        setDelayRate(1.0f);
        setForwardPlay(true);
    }

    /**
     * Runs on the HandlerThreadPool thread through InvalidateRunnable.
     */
    protected void updateView() {
        updateFrame();
        Logger2.d(TAG, Logger2.DEBUG ? "hashcode = " + hashCode() + ", time = " + SystemClock.uptimeMillis() + ", in = " + mPostDelayTime : "");
        // Cleared first, so only a view that qualifies in this pass keeps the loop going.
        hasRunning = false;
        Set<Integer> set = mViewMap.keySet();
        for (int hashCode : set) {
            WeakReference<GifView> currentWeakReference = mViewMap.get(hashCode);
            // Entries whose reference is missing or cleared are pruned here.
            if (currentWeakReference == null) {
                mViewMap.remove(hashCode);
                continue;
            }
            GifView GifView = currentWeakReference.get();
            if (GifView == null) {
                mViewMap.remove(hashCode);
                continue;
            }

            // A view now showing another drawable is dropped and gets no more invalidations from
            // this one.
            if (GifView.getDrawable() == this) {
                // Paused or hidden views stay registered but get no message and do not keep the
                // loop alive.
                if (!GifView.getPaused() && GifView.isVisible()) {
                    if (postInvalidateHandler != null) {
                        Message message = postInvalidateHandler.obtainMessage();
                        // The message carries the weak reference, not the view, so a queued
                        // message does not keep the view alive.
                        message.obj = currentWeakReference;
                        postInvalidateHandler.sendMessage(message);
                    }
                    hasRunning = true;
                }
            } else {
                mViewMap.remove(hashCode);
            }
        }
        // If no view qualified, ticking stops until start is called again.
        if (hasRunning) {
            delayInvalidateView();
        }
    }

    protected void delayInvalidateView() {
        // Removing before posting leaves at most one pending tick for this runnable.
        HandlerThreadPool.removeCallbacks(IAminatedDrawable.class, invalidateRunable);
        HandlerThreadPool.postDelayed(IAminatedDrawable.class, invalidateRunable, mPostDelayTime);
    }

    @Override
    public void start() {

        Logger2.d(TAG, Logger2.DEBUG ? "start anim" : "");
        // Created once and reused, so removeCallbacks always targets the same instance that was
        // posted.
        if (invalidateRunable == null) {
            invalidateRunable = new InvalidateRunnable(this);
        } else {
            HandlerThreadPool.removeCallbacks(IAminatedDrawable.class, invalidateRunable);
        }
        delayInvalidateView();
    }

    @Override
    public void stop() {
    }

    @Override
    public final boolean isRunning() {
        // Reports only whether the shared main-thread handler exists, not whether this drawable is
        // ticking.
        return postInvalidateHandler != null;
    }

    public abstract void updateFrame();

    public abstract void draw(Canvas canvas, float scale, float x, float y);

    /**
     * Static and weakly referencing its drawable, so a pending posted tick does not keep the
     * drawable alive.
     */
    private static class InvalidateRunnable implements Runnable {
        private WeakReference<IAminatedDrawable> reference;

        public InvalidateRunnable(IAminatedDrawable drawable) {
            reference = new WeakReference<>(drawable);
        }

        @Override
        public void run() {
            // A collected drawable makes the tick do nothing, and nothing reschedules it.
            if (reference == null || reference.get() == null) {
            } else {
                reference.get().updateView();
            }
        }
    }

    @Override
    public void setHasBeenDisplayed(boolean hasBeenDisplayed) {
        // Forcing the flag true lets checkState free a drawable that was never counted as
        // displayed.
        mHasBeenDisplayed = hasBeenDisplayed;
        checkState();
    }

    @Override
    public void setIsDisplayed(boolean isDisplayed) {
        // Showing the drawable also marks it as displayed, which makes it eligible for freeing
        // once all counts drop.
        synchronized (this) {
            if (isDisplayed) {
                mDisplayRefCount++;
                mHasBeenDisplayed = true;
            } else {
                // Counts are not clamped, so extra releases can go negative; the <= 0 test treats
                // that as released.
                mDisplayRefCount--;
            }
        }
        checkState();
    }

    @Override
    public void  setIsCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                mCacheRefCount++;
            } else {
                mCacheRefCount--;
            }
        }
        checkState();
    }

    @Override
    public synchronized void checkState() {
        // Frees only after a first display, with no cache or view holding it: cached 1 and
        // displayed 0 keeps it, then setIsCached(false) frees it. Later calls in that state call
        // free again.
        if (mCacheRefCount <= 0 && mDisplayRefCount <= 0 && mHasBeenDisplayed) {
            free();
        }
    }

}
