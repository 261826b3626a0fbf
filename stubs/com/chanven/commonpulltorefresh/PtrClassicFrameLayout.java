package com.chanven.commonpulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the in-house fork of CommonPullToRefresh (not served): the layout with the classic header. */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
