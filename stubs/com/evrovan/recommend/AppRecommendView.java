package com.evrovan.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the maker's recommended-apps view (its recommend library is not in the tree, and an
 * app-promotion wall is an ad service, not rebuilt): an empty frame that lists no app.
 */
public class AppRecommendView extends FrameLayout {

    public AppRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView() {
    }

    public void refresh() {
    }
}
