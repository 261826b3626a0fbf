/*
 * Keyboard listener that, once the soft keyboard appears, posts a task to the message list that
 * selects its last row; hiding the keyboard does nothing.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.View;

import com.evrovan.valdatra.app.ui.widget.KeyboardSensitiveViewWrapper;

/**
 * When the keyboard is shown, the message list scrolls to the newest message.
 */
class ComposeMessageActivityClosure2 implements KeyboardSensitiveViewWrapper.InputMethodSwitchListener{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure2(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onKeyboardHidden() {
    }

    @Override
    public void onKeyboardShown() {
        View view = activity.mMsgListView;
        ScrollToBottomRunnable runnable = new ScrollToBottomRunnable(this);
        if (view != null) {
            // Posting with zero delay moves the selection to a later turn of the UI message queue
            // instead of running it inside the keyboard callback; a null list view skips it.
            view.postDelayed(runnable, 0);
        }
    }

}
