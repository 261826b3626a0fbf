/*
 * ListView that holds an optional size-change listener set through setOnSizeChangedListener; its
 * onSizeChanged override passes the new and old dimensions only to the base class.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public final class MessageListView extends ListView {
    private OnSizeChangedListener mOnSizeChangedListener;

    public MessageListView(Context context) {
        super(context);
    }

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public final void setOnSizeChangedListener(OnSizeChangedListener l) {
        mOnSizeChangedListener = l;
    }

    /**
     * Callback that receives the new and old width and height.
     */
    public interface OnSizeChangedListener {
        public void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
