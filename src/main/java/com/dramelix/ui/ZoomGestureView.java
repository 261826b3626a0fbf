/*
 * Turns raw touch events on a view into pinch-zoom callbacks, and closes the popup on a double
 * tap. The constructor stores the views and popup, builds a GestureDetector with this object as
 * its double-tap listener, and then installs the touch listener on the view. The touch listener
 * keeps touchMode, lastDistance and midPoint across the events of one gesture. It reports scale
 * ratios through onZoom while two fingers stay apart, and calls onZoomReset on the final finger
 * lift unless a double tap has just closed everything. Subclasses decide what zooming means, and
 * can turn off all handling through isTouchLocked.
 */
package com.dramelix.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

public abstract class ZoomGestureView<V extends View> implements GestureDetector.OnDoubleTapListener {
    // 这个touchMode表示多点触摸的个数,0表示没有触摸,1表示单点触摸,2表示二点触摸
    private int touchMode = 0;
    /**
     * Finger spacing taken when the last extra finger landed, and the fixed denominator for every
     * scale until another finger lands. Zoom only runs with touchMode 2, which needs this value
     * above 10, so the division never uses the starting value of 1.
     */
    private float lastDistance = 1f;
    /**
     * Midpoint between the first two pointers at the moment the pinch began. It is not updated
     * during ACTION_MOVE, so onZoom always gets the pinch origin.
     */
    private PointF midPoint = new PointF();
    private float scale = 1f;
    protected V view;
    private PopupWindow popupWindow;
    /**
     * Set by onDoubleTap during the second tap's ACTION_DOWN and cleared on the next ACTION_UP, so
     * that lift skips onZoomReset.
     */
    private boolean doubleTapped = false;
    private GestureDetector gestureDetector;
    public FrameLayout container;
    public ImageView imageView1;
    public ImageView imageView2;
    public ImageView imageView3;

    public ZoomGestureView(int width, int height, FrameLayout container, V view, PopupWindow popupWindow, ImageView imageView1, ImageView imageView2, ImageView imageView3, int timestamp,
            int userId, Bitmap bitmap) {
        // view must be assigned before the next two calls, since both read it.
        this.view = view;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.popupWindow = popupWindow;
        this.container = container;
        initGestureDetector(view.getContext());
        setupTouchListener();
    }

    private void initGestureDetector(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
        });
        gestureDetector.setOnDoubleTapListener(this);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Hides the view, imageView1 and imageView2 and dismisses the popup; imageView3 is left as
        // it is.
        container.setBackgroundColor(Color.TRANSPARENT);
        doubleTapped = true;
        view.setVisibility(View.GONE);
        imageView1.setVisibility(View.GONE);
        imageView2.setVisibility(View.GONE);
        popupWindow.dismiss();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * 设置图片的触摸监听器
     */
    private void setupTouchListener() {
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent me) {
                // When locked, the event is not consumed and the detector never sees it, so double
                // taps are not detected either.
                if (isTouchLocked()) {
                    return false;
                }
                // ACTION_MASK strips the pointer index bits, so POINTER_DOWN and POINTER_UP match
                // whichever finger changed.
                switch (me.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchMode = 0;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!doubleTapped) {
                            onZoomReset();
                        }
                        doubleTapped = false;
                        touchMode = 0;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        touchMode = 0;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Any finger lift drops out of pinch mode, so zooming stops until another
                        // finger lands and sets a new baseline.
                        touchMode = 1;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        touchMode = 1;
                        lastDistance = spacing(me);// 获取两点之间的距离
                        computeMidPoint(midPoint, me);
                        if (lastDistance > 10f) {
                            // 当两点间距大于10,才识别为2点触摸
                            touchMode = 2;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 2) {
                            float distant = spacing(me);
                            // A 10-pixel dead zone around the starting spacing. For example,
                            // starting at 200 px, a spread to 300 gives onZoom(1.5), while 205
                            // gives no callback.
                            if (distant - lastDistance > 10f || lastDistance - distant > 10f) {
                                // 当两点之间的距离大于10才进行图片缩放
                                scale = distant / lastDistance;
                                onZoom(scale, midPoint.x, midPoint.y);
                            }
                        }
                        break;
                }

                // The detector is fed after the switch. For a double tap, the switch handles the
                // second ACTION_DOWN first, then onDoubleTap sets doubleTapped, so the flag is in
                // place by the following ACTION_UP.
                gestureDetector.onTouchEvent(me);
                return true;// 表示已经处理了触摸事件
            }

            /** 计算两点距离 */
            @SuppressLint("FloatMath")
            private float spacing(MotionEvent me) {
                // Reads pointers 0 and 1, so it needs at least two pointers; it is only called on
                // POINTER_DOWN or while touchMode is 2.
                float x = me.getX(0) - me.getX(1);
                float y = me.getY(0) - me.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }

            /** 计算两个手指的中点位置 */
            private void computeMidPoint(PointF p, MotionEvent me) {
                p.set((me.getX(0) + me.getX(1)) / 2, (me.getY(0) + me.getY(1)) / 2);
            }
        });
    }

    /**
     * scale is the current finger spacing divided by the spacing when the pinch began, not an
     * increment since the last call; the midpoint is in the view's coordinates.
     */
    protected abstract void onZoom(Float scale, Float midPointX, Float midPointY);

    protected abstract void onZoomReset();

    /**
     * Checked first on every event, before any state changes.
     */
    protected abstract boolean isTouchLocked();
}
