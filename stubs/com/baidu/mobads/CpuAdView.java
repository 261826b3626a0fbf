package com.baidu.mobads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu ad SDK's content ad view (an ad service, not rebuilt): an empty frame that
 * shows no ad.
 */
public class CpuAdView extends FrameLayout {

    public CpuAdView(Context context, String appId, String placeId, Object requestParams) {
        super(context);
    }
}
