/*
 * Shows a verification-code countdown on a TextView. Each tick disables the view and shows the
 * remaining seconds, and finishing restores the label and enables it again. Once markCancelled has
 * been called, both callbacks do nothing, but the timer keeps running.
 */
package com.sg.quaririo.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

public class CodeCountDownTimer extends CountDownTimer {

    private TextView textView;
    /**
     * Volatile, so a flag set on another thread is seen by the timer callbacks.
     */
    private volatile boolean cancelled = false;

    public CodeCountDownTimer(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    public void markCancelled(){
        cancelled = true;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(!cancelled) {
            if (textView == null) return;
            textView.setClickable(false);
            textView.setEnabled(false);
            // Integer division truncates, e.g. 59999 ms shows "59)".
            textView.setText((millisUntilFinished / 1000) + ")");
            textView.setTextColor(Color.parseColor("#878787"));
        }
    }

    @Override
    public void onFinish() {
        if(!cancelled) {
            if (textView == null) return;
            textView.setText("获取验证码");
            textView.setClickable(true);
            textView.setEnabled(true);
            textView.setTextColor(Color.parseColor("#353535"));
        }
    }
}
