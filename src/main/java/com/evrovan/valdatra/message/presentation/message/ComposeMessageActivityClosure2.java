package com.evrovan.valdatra.message.presentation.message;

import android.view.View;

import com.evrovan.valdatra.app.ui.widget.VisibilityListener;

/**
 * When the watched view is shown, the message list scrolls to the newest message.
 */
class ComposeMessageActivityClosure2 implements VisibilityListener{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure2(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
        View view = activity.mMsgListView;
        ScrollToBottomRunnable runnable = new ScrollToBottomRunnable(this);
        if (view != null) {
            // The scroll is posted so it runs after the list is laid out; with no list nothing
            // happens.
            view.postDelayed(runnable, 0);
        }
    }

}
