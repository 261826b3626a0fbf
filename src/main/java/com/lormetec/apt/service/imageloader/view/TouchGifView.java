/*
 * Adds tap gestures to the animated image view, sending single tap, double tap and long press to
 * an optional observer. The gesture detector is created on the first touch event and then receives
 * every event; returning true from onDown is what lets the detector see the rest of each gesture.
 */
package com.lormetec.apt.service.imageloader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lormetec.util.Logger2;

public class TouchGifView extends GifView {
    private static final String TAG = "TouchGifView";
    private GestureDetector gd;
    private OnTouchObserver onTouchObserver;

    public TouchGifView(Context context) {
        super(context);
    }

    public TouchGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Created lazily because it needs the view's context; the listener reads the observer
        // field at callback time, so an observer set later is still used.
        if (gd == null) {
            gd = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    boolean handled = false;
                    // Without an observer the double tap is reported as unhandled.
                    if (onTouchObserver != null) {
                        handled = true;
                        onTouchObserver.doubleClick();
                        Logger2.logDebug(TAG, Logger2.enabled ? "doubleClick" : "");
                    }
                    return handled;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    final boolean handled;
                    if (onTouchObserver != null) {
                        handled = true;
                        onTouchObserver.singleClick();
                    } else {
                        handled = false;
                    }
                    return handled;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (onTouchObserver != null) {
                        onTouchObserver.longClick();
                    }
                }
            });
        }
        return gd.onTouchEvent(event);
    }

    public void setOnTouchObserver(OnTouchObserver onTouchObserver) {
        this.onTouchObserver = onTouchObserver;
    }

    /**
     * Callbacks arrive on whichever thread delivers the view's touch events.
     */
    public interface OnTouchObserver {
        void doubleClick();
        void singleClick();
        void longClick();
    }
}
