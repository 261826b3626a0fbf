/*
 * Click listener base that forwards a click to onDebouncedClick() only if more than 500 ms have
 * passed since the last forwarded click.
 */
package com.evrovan.view;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long time = System.currentTimeMillis();
        // The gap is measured from the last accepted click. Clicks at 0, 300 and 600 ms fire at 0
        // and 600.
        if (time - lastClickTime > 500) {
            lastClickTime = time;
            onDebouncedClick(v);
        }
    }


    protected abstract void onDebouncedClick(View v);
}
