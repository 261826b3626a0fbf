/*
 * Counts down the seconds an ad stays on screen, showing the remaining number in a text view and
 * calling one listener when time is up. setCountDown() replaces any pending task with a new
 * CountDownTask and posts it once a second while the view is attached. Detaching removes the
 * pending post, and attaching again reposts the same task, so the count resumes where it stopped.
 */
package com.evrovan.valdatra.app.bootstrap_ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

/**
 * 广告停留的剩余时间显示控件
 */
public class BootStopWatcher extends LinearLayout {

    public interface CountDownListener {

        void onCountDownFinished();

    }

    public BootStopWatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BootStopWatcher(Context context) {
        super(context);
    }

    private TextView numsText;

    private int countDown = 0;

    /**
     * 单位为秒
     */
    public void setCountDown(int count) {
        // The start number shows at once. For 3, run() compares before decrementing, so the view
        // reads 2, 1, 0 a second apart and the listener fires on the fourth tick, about four
        // seconds in; a count of 0 or less fires after one second.
        countDown = count;
        setDrawable(countDown);
        running = true;
        if (timerTask != null) {
            this.removeCallbacks(timerTask);
        }
        timerTask = new CountDownTask(count);
        // When the view is not yet attached, the running flag makes onAttachedToWindow post the
        // task instead.
        if (getWindowToken() != null) {
            this.postDelayed(timerTask, 1000);
        }
    }

    private boolean running = false;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        numsText = (TextView) this.findViewById(R.id.stop_nums);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            this.postDelayed(timerTask, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timerTask != null) {
            this.removeCallbacks(timerTask);
        }
        super.onDetachedFromWindow();
    }

    private void setDrawable(int num) {
        numsText.setText("" + num);
    }

    private class CountDownTask implements Runnable {

        private int remaining = 0;

        public CountDownTask(int countDown) {
            remaining = countDown;
        }

        @Override
        public void run() {
            if (remaining-- > 0) {
                setDrawable(remaining);
                postDelayed(timerTask, 1000);
            } else {
                removeCallbacks(timerTask);
                timerTask = null;
                if (finishListener != null) {
                    finishListener.onCountDownFinished();
                }

            }
        }
    }

    private CountDownListener finishListener;

    public void setCountDownFinishListener(CountDownListener listener) {
        this.finishListener = listener;
    }

    private CountDownTask timerTask;
}
