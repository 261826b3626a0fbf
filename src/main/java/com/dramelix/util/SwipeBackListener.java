/*
 * Finishes the activity on a fling that is mostly horizontal, moves rightward, starts in the left
 * fifth of the screen and covers at least 40% of the screen width. Screen size is read once in the
 * constructor.
 */
package com.dramelix.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

public class SwipeBackListener extends GestureDetector.SimpleOnGestureListener {
    private Activity activity;
    private int screenHeight;
    private int screenWidth;

    public SwipeBackListener(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Returns false only when either event is missing. Every other fling is reported as
        // consumed, whether or not it closes the activity.
        if (e1 == null || e2 == null) {
            return false;
        }
        float xEnd = e2.getX();
        float xStart = e1.getX();
        float yEnd = e2.getY();
        float yStart = e1.getY();
        // On a 1080 px wide screen, the swipe must span at least 432 px and start before x = 216.
        double minXDistance = ((double) this.screenWidth) * 0.4d;
        double minYDistance = ((double) this.screenHeight) * 0.4d;
        float absXDistance = Math.abs(xEnd - xStart);
        float absYDistance = Math.abs(yEnd - yStart);
        // Only a long rightward swipe starting near the left edge closes the activity.
        if (((double) absXDistance) < minXDistance || absXDistance < absYDistance || xEnd - xStart <= 0.0f || xStart >= this.screenWidth * 0.2d) {
            return true;
        }
        this.activity.finish();
        return true;
    }
}
